// Stand-in for the aFinal library's AjaxCallBack: the result callback of a FinalHttp request.
// Both methods do nothing unless overridden.
package net.tsz.afinal.http;

/**
 * Has only onSuccess and onFailure, unlike aFinal's AjaxCallBack, which also has onStart and
 * onLoading.
 */
public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
