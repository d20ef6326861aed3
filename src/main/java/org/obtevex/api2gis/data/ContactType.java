package org.obtevex.api2gis.data;

/**
 * Contact type enumeration for company.
 * @see #getName() to get localized type name.
 * @see ContactItem
 */
public enum ContactType {
	PHONE("Телефон"), WEBSITE("Веб-сайт"), FAX("Факс"), 
	EMAIL("Email"), SKYPE("Skype"), ICQ("ICQ"), JABBER("Jabber"), 
	FACEBOOK("Facebook"), TWITTER("Twitter"), INSTAGRAM("Instagram"),
	VKONTAKTE("Вконтакте"), 
	UNKNOWN("Контакт");

	private final String name;
	
	ContactType(String name) {
		this.name = name;
	}

	/**
	 * Returns localized type name.
	 * For example "Телефон" for PHONE type.
	 * @return Localized type name.
	 */
	public String getName(){
		return name;
	}
	
	/**
	 * Matching ignores case by upper-casing the input, so "phone" gives PHONE. Null or
	 * unrecognised names give UNKNOWN instead of throwing.
	 */
	public static ContactType safeValueOf(String name){
		ContactType result;
		try{
			if(name != null)
				result = ContactType.valueOf(name.toUpperCase());
			else
				result = ContactType.UNKNOWN;
		}catch(IllegalArgumentException e){
			result = ContactType.UNKNOWN;
		}
		return result;
	}
}
