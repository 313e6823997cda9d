package com.valdanix.dto;

/**
 * Stand-in for the maker's shared result object, written from its callers:
 * rc 0 is success, any other rc a failure with its message in err.
 */
public class Result<T> {

	private int rc;
	private String err;
	private T ret;

	public static <T> Result<T> newSuccess() {
		return newFaild(0, null);
	}

	public static <T> Result<T> newFaild(Integer rc, String err) {
		Result<T> result = new Result<T>();
		result.rc = rc;
		result.err = err;
		return result;
	}

	public static <T> Result<T> newFaild(String err) {
		return newFaild(1, err);
	}

	public static <T> Result<T> error(int rc, String err) {
		return newFaild(rc, err);
	}

	public int getRc() {
		return rc;
	}

	public void setRc(int rc) {
		this.rc = rc;
	}

	public String getErr() {
		return err;
	}

	public T getRet() {
		return ret;
	}

	public void setRet(T ret) {
		this.ret = ret;
	}
}
