// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.response;

import java.io.Serializable;

public abstract class Response implements Serializable {
}
