// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.response;

public class PurchaseSucceededResponse extends Response {
}
