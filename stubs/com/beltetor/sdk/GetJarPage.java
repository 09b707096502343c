// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk;

import android.os.Bundle;

import com.beltetor.sdk.response.CloseResponse;
import com.beltetor.sdk.response.Response;

import java.util.HashSet;
import java.util.Set;

// The reward page: showing it closes it at once with nothing bought.
public class GetJarPage {

	private final GetJarContext context;
	private final Set<Product> products = new HashSet<Product>();
	private Response response;

	public GetJarPage(GetJarContext context) {
		this.context = context;
	}

	public void setProduct(String productId, String productName, String productDescription, int amount) {
		products.clear();
		products.add(new Product(productId, productName, productDescription, amount));
	}

	public void setProducts(Set<Product> items) {
		products.clear();
		products.addAll(items);
	}

	public void showPage() {
		response = new CloseResponse();
		if (context.resultReceiver != null) {
			Bundle b = new Bundle();
			b.putSerializable("response", response);
			context.resultReceiver.send(0, b);
		}
	}

	// never a PurchaseSucceededResponse
	public Response getResponse() {
		return response;
	}
}
