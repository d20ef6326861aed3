package org.obtevex.api2gis.data;

/**
 * Paging metadata; hasMoreData tells whether further pages exist beyond the current one.
 */
public interface PageableResponse
{
	/**
	* Общее количество объектов, найденных по заданным критериям
	*/
	public int getTotal();

	/**
	* Количество объектов на странице
	*/
	public int getPageSize();

	/**
	* Номер текущей страницы
	*/
	public int getPage();

	/**
	* Количество объектов в текущем запросе (на текущей странице)
	*/
	public int getSize();

	/**
	* Показывает есть ли в нашем распоряжении еще данные в данном месте по заданным условиям
	*/
	public boolean hasMoreData();
}
