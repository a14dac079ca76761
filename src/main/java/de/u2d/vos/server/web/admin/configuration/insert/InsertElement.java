package de.u2d.vos.server.web.admin.configuration.insert;

/**
 * An entry of the insert page that can be checked for taking over into the current event.
 */
public class InsertElement {

	protected Integer id;
	protected String name;
	protected boolean checked;
	
	
	public InsertElement() {
		super();
	}
	
	
	public InsertElement(Integer id, String name) {
		super();
		this.id = id;
		this.name = name;
		this.checked = false;
	}


	
	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	
	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	

	
	/**
	 * @return the checked
	 */
	public boolean isChecked() {
		return checked;
	}

	
	/**
	 * @param checked the checked to set
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
