// Stand-in for a GetJar SDK response type (the offer wall is not rebuilt).
package com.getjar.sdk.response;

import java.io.Serializable;

public class CloseResponse implements Serializable {
}
