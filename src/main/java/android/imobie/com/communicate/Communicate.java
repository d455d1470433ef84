package android.imobie.com.communicate;

import java.util.Map;

/**
 * A request's JSON header: which module (type), what to do (action) and its parameters.
 */
public class Communicate {
    private String type;
    private String action;
    private Map<String, String> params;

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
