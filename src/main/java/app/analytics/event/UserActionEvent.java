/*
 * An analytics event whose action is always "userAction". It requires a view name and an action
 * name, and it can also carry a success flag and input data set after construction. toParams adds
 * all of these to the base parameters.
 */
package app.analytics.event;

import com.landeto.gdm.hadoop.core.GdmHadoopRuntimeException;

import java.util.Map;

public class UserActionEvent extends AnalyticsEvent {
    private final String viewName;
    private final String actionName;
    private Map<String, String> inputData;
    private Boolean resultSuccessful;

    public UserActionEvent(String sessionId, long timestamp, String viewName, String actionName) {
        super(sessionId, "userAction", timestamp);
        if (viewName == null || viewName.isEmpty()) {
            throw new GdmHadoopRuntimeException("viewName must not be null or empty.");
        }
        if (actionName == null || actionName.isEmpty()) {
            throw new GdmHadoopRuntimeException("actionName must not be null or empty.");
        }
        this.viewName = viewName;
        this.actionName = actionName;
    }

    @Override
    public Map<String, Object> toParams() {
        Map<String, Object> params = super.toParams();
        params.put("viewName", viewName);
        params.put("actionName", actionName);
        // resultSuccessful is a boxed Boolean, so null means unset and the key is left out.
        // Otherwise the value is sent as "true" or "false".
        if (resultSuccessful != null) {
            params.put("resultSuccessful", resultSuccessful.toString());
        }
        if (inputData != null && !inputData.isEmpty()) {
            // Input data is flattened to key.value pairs joined by "^". For example, {field=abc,
            // mode=x} becomes "field.abc^mode.x", in the map's iteration order. A null value is
            // appended as the text "null". An empty or null map adds no inputData key at all.
            StringBuilder inputDataStringBuilder = new StringBuilder();
            for (String key : inputData.keySet()) {
                if (inputDataStringBuilder.length() > 0) {
                    inputDataStringBuilder.append("^");
                }
                String value = inputData.get(key);
                inputDataStringBuilder.append(key);
                inputDataStringBuilder.append(".");
                inputDataStringBuilder.append(value);
            }
            params.put("inputData", inputDataStringBuilder.toString());
        }
        return params;
    }

    /**
     * Only the reference is stored, so later changes to the caller's map show up in toParams.
     */
    public void setInputData(Map<String, String> inputData) {
        this.inputData = inputData;
    }

    public void setResultSuccessful(Boolean resultSuccessful) {
        this.resultSuccessful = resultSuccessful;
    }
}
