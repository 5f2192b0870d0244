/*
 * Exposes one @JavascriptInterface method to pages in the given WebView, registered as
 * "ExampleJavaScriptHandler" in the constructor. A JSON string from the page is wrapped in
 * ActionParams and routed by action name to one of three action classes, whose string result goes
 * back to the script. release() must be called to unregister the object.
 */
package app.update;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import b7.Logger;

import jsaction.ActionParams;
import jsaction.AppDataAction;
import jsaction.InnerViewAction;
import jsaction.ThirdAppAction;

public class JavaScriptBridge {
    public static final String TAG = "JavaScriptHandler";
    
    public Activity activity;
    public WebView webView;

    public JavaScriptBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // Registered in the constructor, so the page can call it as soon as it is built. release()
        // removes it under the same name.
        webView.addJavascriptInterface(this, "ExampleJavaScriptHandler");
    }

    @JavascriptInterface
    public String commWebInvokeAppJsInterface(String jsonStringParams) {
        try {
            // An unknown action, or any exception while parsing or executing, yields null to the
            // script; exceptions are logged with the raw parameter string.
            ActionParams params = new ActionParams(jsonStringParams);

            if (params.isAction("ACTIVATE_THIRD_APP")) {
                return new ThirdAppAction().execute(activity, params);

            } else if (params.isAction("ACTIVATE_INNER_VIEW")) {
                return new InnerViewAction().execute(activity, params);

            } else if (params.isAction("GET_APP_DATA")) {
                return new AppDataAction().getAppData(activity, params);
            }

        } catch (Exception e) {
            Logger.warn(TAG, "commWebInvokeAppJavascriptInterface(): " + jsonStringParams, e);
        }
        return null;
    }

    public void release() {
        webView.removeJavascriptInterface("ExampleJavaScriptHandler");
    }

}
