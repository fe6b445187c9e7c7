/*
 * Stand-in for DSBridge's DWebView (wendu.dsbridge), not served by a registry, on the X5 WebView.
 * The page calls native code through the JavaScript object "_dsbridge":
 *   _dsbridge.call("appBridge.getAppInfo", JSON.stringify({data: arg, _dscbstub: "cb1"}))
 * reaches the @JavascriptInterface method getAppInfo of the object added under the namespace "appBridge".
 * A method (Object, CompletionHandler) is asynchronous: complete(value) calls window.cb1(value) in the page.
 * A method (Object) is synchronous: call returns {"code":0,"data":value}; errors return code -1.
 * callHandler runs a page's JavaScript function, such as appBridge.backEvent, with the given arguments.
 */
package wendu.dsbridge;

import android.content.Context;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

    private final Map<String, Object> javascriptObjects = new HashMap<>();

    public DWebView(Context context) {
        super(context);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    public void removeJavascriptObject(String namespace) {
        javascriptObjects.remove(namespace == null ? "" : namespace);
    }

    /**
     * This callHandler evaluates window.<method>(args) directly, skipping it when any part of the
     * path is missing, and takes no return-value listener; DSBridge instead hands the call to
     * functions the page registered through its dsBridge object.
     */
    public void callHandler(String method, Object[] args) {
        String function = "window." + method;
        StringBuilder guard = new StringBuilder();
        for (int dot = function.indexOf('.', "window.".length()); dot != -1; dot = function.indexOf('.', dot + 1)) {
            guard.append(function, 0, dot).append(" && ");
        }
        String arguments = new JSONArray(Arrays.asList(args)).toString();
        runJavascript(guard + function + " && " + function + "(" + arguments.substring(1, arguments.length() - 1) + ")");
    }

    private void runJavascript(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }

    private static String toJavascript(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof String) {
            return JSONObject.quote((String) value);
        }
        return String.valueOf(value);
    }

    public class Bridge {

        @JavascriptInterface
        public String call(String methodName, String argStr) {
            JSONObject answer = new JSONObject();
            try {
                int dot = methodName.lastIndexOf('.');
                Object target = javascriptObjects.get(dot < 0 ? "" : methodName.substring(0, dot));
                String name = methodName.substring(dot + 1);
                JSONObject args = new JSONObject(argStr == null || argStr.isEmpty() ? "{}" : argStr);
                Object data = args.isNull("data") ? null : args.get("data");
                final String callback = args.optString("_dscbstub", null);
                if (target == null) {
                    throw new NoSuchMethodException("no object for " + methodName);
                }
                Method method = findMethod(target, name, callback != null);
                Object value;
                if (method.getParameterTypes().length == 2) {
                    // The page's callback is left on window after complete is called, whereas
                    // DSBridge deletes it then; DSBridge's handler also offers setProgressData,
                    // which this one lacks.
                    value = method.invoke(target, data, new CompletionHandler<Object>() {
                        @Override
                        public void complete(Object retValue) {
                            runJavascript("window." + callback + " && window." + callback + "(" + toJavascript(retValue) + ")");
                        }

                        @Override
                        public void complete() {
                            runJavascript("window." + callback + " && window." + callback + "()");
                        }
                    });
                } else {
                    value = method.invoke(target, data);
                }
                answer.put("code", 0);
                answer.put("data", value == null ? JSONObject.NULL : value);
            } catch (InvocationTargetException e) {
                putError(answer, String.valueOf(e.getCause()));
            } catch (JSONException | ReflectiveOperationException | RuntimeException e) {
                putError(answer, String.valueOf(e));
            }
            return answer.toString();
        }

        private Method findMethod(Object target, String name, boolean async) throws NoSuchMethodException {
            Method method;
            try {
                method = async ? target.getClass().getMethod(name, Object.class, CompletionHandler.class)
                        : target.getClass().getMethod(name, Object.class);
            } catch (NoSuchMethodException e) {
                method = target.getClass().getMethod(name, Object.class);
            }
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                throw new NoSuchMethodException(name + " is not a JavascriptInterface method");
            }
            return method;
        }

        private void putError(JSONObject answer, String message) {
            try {
                answer.put("code", -1);
                answer.put("data", message);
            } catch (JSONException ignored) {
                // the keys are plain strings
            }
        }
    }
}
