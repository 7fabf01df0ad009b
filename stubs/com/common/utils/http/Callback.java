// Stand-in for the common utils library's HTTP callback (see HttpUtils).
package com.common.utils.http;

import java.io.IOException;

public interface Callback {

    void onFailure(Request request, IOException e);

    void onResponse(Response response);
}
