package com.uzmap.pkg.uzmodules.uzWx;

import org.json.JSONObject;

/** Stand-in for the app engine's WeChat module: only the callback the app's script registers for mini-program launches. */
public class UzWx {

    public interface Callback {
        void success(JSONObject ret, boolean delete);
    }

    public static Callback miniToApp;
}
