// Stand-in for Play Billing's BillingClient (the library is not served here): a store that offers
// the products of the catalogue file named by the system property billing.catalogue and answers
// unpaid. Purchases are on record per application; only a test's call to recordPurchase adds one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class BillingClient {
    public static final String CATALOGUE_PROPERTY = "billing.catalogue";
    private static final String TAG = "BillingStandIn";

    private static final Map<Context, List<Purchase>> purchasesOnRecord = new WeakHashMap<>();
    private static final Set<BillingClient> connectedClients = Collections.newSetFromMap(new WeakHashMap<>());

    private final Context application;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.application = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Records a purchase of the product, as a user paying in the store would, and tells the connected clients. */
    public static void recordPurchase(Context context, String productId) {
        List<Purchase> purchases = purchasesOf(context.getApplicationContext());
        Purchase purchase = new Purchase(productId, productId + "-purchase-" + (purchases.size() + 1));
        purchases.add(purchase);
        for (BillingClient client : new ArrayList<>(connectedClients)) {
            if (client.application == context.getApplicationContext()) {
                client.answer(() -> client.listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase)));
            }
        }
    }

    /**
     * Always answers OK, posted to the main looper, and never calls onBillingServiceDisconnected;
     * Play Billing binds to the Play Store service, which can fail or disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connectedClients.add(this);
        answer(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void endConnection() {
        connectedClients.remove(this);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        JSONObject catalogue = readCatalogue();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            JSONObject entry = catalogue.optJSONObject(product.productId);
            if (entry != null && product.productType.equals(entry.optString("type"))) {
                found.add(productDetails(product.productId, entry));
            }
        }
        answer(() -> responseListener.onProductDetailsResponse(ok(), found));
    }

    /**
     * Ignores productType and returns every purchase on record for the application; Play Billing
     * returns only purchases of the asked type.
     */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(purchasesOf(application));
        answer(() -> responseListener.onQueryPurchasesResponse(ok(), purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : purchasesOf(application)) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledge();
                answer(() -> responseListener.onAcknowledgePurchaseResponse(ok()));
                return;
            }
        }
        answer(() -> responseListener.onAcknowledgePurchaseResponse(
                new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with that token")));
    }

    /** Opens the store's flow; the user of this stand-in never pays, so the flow ends cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (BillingFlowParams.ProductDetailsParams offer : params.productDetailsParamsList) {
            Log.i(TAG, "billing flow for " + offer.productDetails + " with offer " + offer.offerToken);
        }
        // Shows no purchase screen: it returns OK, then posts USER_CANCELED with null purchases to
        // the builder's listener; Play Billing shows its screen and reports the user's choice.
        answer(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "The stand-in store takes no payment"), null));
        return ok();
    }

    private void answer(Runnable response) {
        mainHandler.post(response);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static synchronized List<Purchase> purchasesOf(Context application) {
        return purchasesOnRecord.computeIfAbsent(application, key -> new ArrayList<>());
    }

    private static JSONObject readCatalogue() {
        String path = System.getProperty(CATALOGUE_PROPERTY);
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException | JSONException e) {
            // A missing or unreadable file gives an empty catalogue, so product queries answer OK
            // with an empty list instead of asking Google Play.
            Log.w(TAG, "No catalogue at " + path + ": nothing is on offer", e);
            return new JSONObject();
        }
    }

    private static ProductDetails productDetails(String productId, JSONObject entry) {
        List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
        JSONArray offerArray = entry.optJSONArray("offers");
        for (int i = 0; offerArray != null && i < offerArray.length(); i++) {
            JSONObject offer = offerArray.optJSONObject(i);
            List<ProductDetails.PricingPhase> phases = new ArrayList<>();
            JSONArray prices = offer.optJSONArray("pricingPhases");
            for (int j = 0; prices != null && j < prices.length(); j++) {
                phases.add(new ProductDetails.PricingPhase(prices.optString(j)));
            }
            offers.add(new ProductDetails.SubscriptionOfferDetails(
                    offer.optString("offerToken"), new ProductDetails.PricingPhases(phases)));
        }
        return new ProductDetails(productId, offers);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Records nothing; Play Billing's build() throws unless this was called, while this stub's
         * build() checks neither this nor a null listener.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String SUBS = "subs";
        String INAPP = "inapp";
    }
}
