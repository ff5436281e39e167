package com.lorbefen.chatapp.base;

/**
 * No-op callback for requests whose result is not needed.
 */
public class DefaultFutureCallBack extends CustomFutureCallBack{
    @Override
    public void onSuccess(String s) {

    }

    @Override
    public void onFail(String s) {

    }

    @Override
    public void onPostExecute() {

    }
}
