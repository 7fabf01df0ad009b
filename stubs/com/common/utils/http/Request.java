// Stand-in for the common utils library's HTTP request (see HttpUtils); its callers read none of it.
package com.common.utils.http;

public class Request {
}
