package de.u2d.vos.server.ventari.api.rest;

/**
 * Envelope of every answer: the status code (200 or 201 on success), the data, or the error.
 */
public class Response<T> {

	private int status;

	private T data;

	private VentariError error;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public VentariError getError() {
		return error;
	}

	public void setError(VentariError error) {
		this.error = error;
	}

}
