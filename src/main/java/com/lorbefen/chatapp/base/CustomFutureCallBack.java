/*
 * Turns the result of an Ion string request into onSuccess or onFail, and afterwards
 * onPostExecute, and stores the outcome for isSuccess. Network exceptions become readable
 * messages, and a cancelled request calls neither onSuccess nor onFail. A body that looks like a
 * media file name or a pending path counts as success without parsing. Any other body is read as
 * JSON through success and error flags, and parse errors are reported as failures.
 */
package com.lorbefen.chatapp.base;

import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;
import com.lorbefen.chatapp.service.JsonPaths;
import com.nebhale.jsonpath.JsonPath;

import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeoutException;

/**
 * Base class for ion futureCallBacks. Used to verify if calls to endpoints is succesfull or not.
 */

public abstract class CustomFutureCallBack implements FutureCallback<String>{
    private boolean success;

    @Override
    public void onCompleted(Exception e, String result) {
        String errorMsg="Something went wrong";
        Boolean success=false;
        Boolean error=true;
        if(e!=null){
            // A cancelled request calls neither onSuccess nor onFail and leaves isSuccess
            // unchanged; only onPostExecute runs.
            if(e.getClass()==CancellationException.class){

            }else{
                // The classes are compared exactly, so subclasses of these exceptions fall through
                // to their own message, or to the generic text when that message is null.
                if(e.getClass()==UnknownHostException.class){
                    errorMsg= "Unable to connect to network. Please check your internet connection.";
                }else if(e.getClass()==TimeoutException.class){
                    errorMsg= "Connection timed out. Please check your internet connection.";
                }else if(e.getMessage()!=null){
                    errorMsg=e.getMessage();
                }
                onFail(errorMsg);
                error=false;
                success=false;
                setSuccess(success);
            }
        }else {
            try {
                // Plain file-name results are accepted as success, for example "pending/a.jpeg"
                // (the "pending/" prefix) or "clip_01.mp4" (letters, digits or underscores ending
                // in .jpeg, .mp4 or .3gp); "my clip.mp4" does not match because of the space.
                if(result.matches("^pending/.+\\..*$|^[a-zA-Z0-9_]*\\.(jpeg|mp4|3gp)$")){
                    success=true;
                    onSuccess(result);
                    setSuccess(success);
                }
                else if (result.isEmpty()) {
                    //invalid result
                    errorMsg = "Connection error. Please check your internet connection.";
                    success = false;
                    onFail(errorMsg);
                    setSuccess(success);
                } else {
                    // Both flags are checked on their own, so a body with error true and success
                    // true calls onFail and then onSuccess, leaving isSuccess true. A body with
                    // neither flag true calls neither, and isSuccess keeps its previous value.
                    success = JsonPath.compile(JsonPaths.JSONPATH_SUCCESS).read(result, Boolean.class);
                    error = JsonPath.compile(JsonPaths.JSONPATH_ERROR).read(result, Boolean.class);
                    if (error != null && error) {
                        //error
                        errorMsg = JsonPath.compile("$.data.message").read(result, String.class);
                        Log.d("CustomFutureCallback.onCompleted.error", result);
                        onFail(errorMsg);
                        setSuccess(false);
                    }
                    if (success != null && success) {
                        //on success
                        onSuccess(result);
                        success = true;
                        setSuccess(success);
                    }
                }
            } catch (Exception ex) {
                Log.d("CustomFutureCallBack.onCompleted.result", result);
                errorMsg = ex.getMessage();
                success = false;
                onFail(errorMsg);
                setSuccess(success);
                ex.printStackTrace();
            }
        }
        // Runs after every branch that finishes without throwing, including cancellation, which
        // makes it the place for cleanup such as hiding progress.
        onPostExecute();
    }


    public abstract void onSuccess(String result);
    public abstract void onFail(String message);
    public abstract void onPostExecute();


    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
