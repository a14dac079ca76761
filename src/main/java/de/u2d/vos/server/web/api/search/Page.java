package de.u2d.vos.server.web.api.search;

/**
 * Paging of a participant search. Number and itemsPerPage are the request, passed to Ventari as
 * they are (null when not given); total (pages), totalItems and items are filled from the result.
 */
public class Page {

	private Integer number;
	private Integer itemsPerPage;
	private int total;
	private int totalItems;
	private int items;

	public Page() {}

	public Page(Integer number, Integer itemsPerPage) {
		this.number = number;
		this.itemsPerPage = itemsPerPage;
	}

	public Integer getNumber() {
		return number;
	}
	public Integer getItemsPerPage() {
		return itemsPerPage;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getTotalItems() {
		return totalItems;
	}
	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}
	public int getItems() {
		return items;
	}
	public void setItems(int items) {
		this.items = items;
	}
}
