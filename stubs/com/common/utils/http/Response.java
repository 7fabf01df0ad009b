// Stand-in for the common utils library's HTTP response (see HttpUtils): the body's bytes.
package com.common.utils.http;

public class Response {

    public byte[] responseContent;
}
