/*
 * Callback that does nothing on success, failure or completion, for requests whose result needs no
 * handling; isSuccess still records the parsed outcome.
 */
package com.lorbefen.chatapp.base;

public class DefaultFutureCallBack extends CustomFutureCallBack{
    @Override
    public void onSuccess(String result) {

    }

    @Override
    public void onFail(String message) {

    }

    @Override
    public void onPostExecute() {

    }
}
