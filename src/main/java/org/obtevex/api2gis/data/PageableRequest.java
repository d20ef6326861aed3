package org.obtevex.api2gis.data;

/**
 * Paging parameters shared by list requests.
 */
public interface PageableRequest
{
	/**
	 * Номер страницы
	 */
	public int getPage();

	/**
	 * Количество объектов на странице
	 */
	public int getPageSize();
}
