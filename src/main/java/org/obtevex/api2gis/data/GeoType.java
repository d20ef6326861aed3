/*
 * Lists the kinds of geo object, each with a display name, and turns raw type strings into
 * constants without ever throwing.
 */
package org.obtevex.api2gis.data;

public enum GeoType {
    PROJECT("Проект"),
    CITY("Город"),
    SETTLEMENT("Населенный пункт"),
    DISTRICT("Район"),
    STREET("Улица"),
    LIVING_AREA("Жилмассив"),
    PLACE("Место"),
    HOUSE("Дом"),
    STATION_PLATFORM("Остановочная платформа"),
    STATION("Остановка"),
    SIGHT("Достопримечательность"),
    CROSSROAD("Перекресток"),
    METRO("Станция метро"),
    DIVISION("Округ"),
    UNKNOWN("Объект");

    private String name;

    private GeoType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static GeoType safeValueOf(String name) {
        GeoType result;
        try {
            // Upper-casing makes the match case-insensitive, so "street" gives STREET; null skips
            // valueOf and goes straight to UNKNOWN.
            result = (name != null) ? GeoType.valueOf(name.toUpperCase()) : UNKNOWN;
        } catch (IllegalArgumentException e) {
            // A string that names no constant, such as "river", falls back to UNKNOWN and the
            // exception is swallowed.
            result = UNKNOWN;
        }
        return result;
    }
}
