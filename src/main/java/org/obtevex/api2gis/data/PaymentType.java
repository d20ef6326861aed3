/*
 * Lists payment methods, each with a display name, and turns raw strings into constants so that
 * bad input never throws.
 */
package org.obtevex.api2gis.data;

public enum PaymentType {
    CASH("наличный расчет"),
    VISA("Visa"),
    MASTERCARD("Mastercard"),
    MAESTROCARD("Maestro"),
    UNIONCARD("Union Card"),
    DINERSCLUB("Diners Club"),
    AMERICANEXPRESS("American Express"),
    GOLDCROWN("Золотая Корона"),
    INTERNET("по интернету"),
    BANKCHEQUES("оплата чеками"),
    NON_CASH("безналичный расчет"),
    CASH_ON_DELIVERY("наложенный платеж"),
    UNKNOWN("обычный");

    private String name;

    private PaymentType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Callers never need to catch anything, because every input maps to some constant.
     */
    public static PaymentType safeValueOf(String name) {
        PaymentType result;
        try {
            // Hyphens become underscores so "non-cash" maps to NON_CASH; null or unmatched values
            // give UNKNOWN.
            result = (name != null) ? PaymentType.valueOf(name.toUpperCase().replace('-', '_')) : UNKNOWN;
        } catch (IllegalArgumentException e) {
            // An unmatched name, such as "check", ends here as UNKNOWN. The
            // IllegalArgumentException from valueOf stops at this point.
            result = UNKNOWN;
        }
        return result;
    }
}
