/*
 * Read-only result of both forward calls. If data is absent, Gson leaves it null, so check
 * getError and null before iterating.
 */
package com.sollaro.osmessenger.Networks.GsonModel;

import java.util.List;

/** Answer of the forward endpoints: {"error":bool,"data":[...]}: one stored message per forwarded item. */
public class ResponseForward {
    private boolean error;
    private List<ResponseForwardDataList> data;

    public boolean getError() { return error; }
    public List<ResponseForwardDataList> getData() { return data; }
}
