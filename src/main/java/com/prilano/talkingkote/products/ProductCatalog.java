/*
 * Loads every product from the R.xml.products resource once per process and answers lookups by
 * in-category id, Google Play id or GetJar id. getInstance keeps a single instance built with the
 * first caller's application context and preferences, and later arguments are ignored.
 * applyPurchase turns a payment provider's product id into preference records through
 * AppPreferences, and getPurchasedProducts reads those records back and joins them with the loaded
 * catalog.
 */
package com.prilano.talkingkote.products;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.lib.facebook.FacebookUploadCallback;
import com.prilano.talkingkote.R;
import com.prilano.talkingkote.preferences.AppPreferences;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class ProductCatalog {

    private static ProductCatalog instance = null;

    /**
     * The outer null test skips locking once the instance exists; the inner one keeps two threads
     * that both saw null from each building a catalog.
     */
    public static final ProductCatalog getInstance(Context c, AppPreferences prefs) {
        if (instance == null) {
            synchronized (ProductCatalog.class) {
                if (instance == null) {
                    instance = new ProductCatalog(c.getApplicationContext(), prefs);
                }
            }
        }
        return instance;
    }

    private static final String LOG_TAG = ProductCatalog.class.getSimpleName();
    private HashMap<String, Product> products;
    private AppPreferences preferences;
    private FacebookUploadCallback helper;

    /**
     * Parsing failures become Error, so a broken products resource stops the caller rather than
     * leaving an empty catalog.
     */
    private ProductCatalog(Context context, AppPreferences prefs) {
        try {
            loadProducts(context);
        } catch (IOException e) {
            throw new Error(e);
        } catch (XmlPullParserException e) {
            throw new Error(e);
        }
        preferences = prefs;
    }

    /**
     * Products are keyed by their id, so a later product element with the same id replaces the
     * earlier one.
     */
    private void loadProducts(Context context) throws IOException, XmlPullParserException {
        products = null;
        HashMap<String, Product> set = null;
        Product product = null;

        XmlResourceParser parser = context.getResources().getXml(R.xml.products);
        while (true) {
            int evt = parser.next();
            if (evt == XmlResourceParser.END_DOCUMENT) {
                break;
            }
            switch (evt) {
            case XmlResourceParser.START_TAG: {
                String s = parser.getName();
                if (s.equalsIgnoreCase("products")) {
                    // The map exists only after the products element opens, and products is
                    // assigned only when it closes, so a document without a closed products
                    // section ends in the exception below.
                    set = new HashMap<String, Product>();
                } else if (s.equalsIgnoreCase("product")) {
                    // Parsed from the start tag's attributes and added to the map at the matching
                    // end tag.
                    product = Product.parseProduct(parser, context);
                } else {
                    throw new IllegalArgumentException("Unexpected start tag " + s);
                }
                break;
            }
            case XmlResourceParser.END_TAG: {
                String s = parser.getName();
                if (s.equalsIgnoreCase("products")) {
                    products = set;
                } else if (s.equalsIgnoreCase("product")) {
                    if (product != null) {
                        set.put(product.getId(), product);
                    }
                } else {
                    throw new IllegalArgumentException("Unexpected end tag " + s);
                }
                break;
            }
            // Text and CDATA are skipped; other event types match no case and are passed over.
            case XmlResourceParser.TEXT:
                break;
            case XmlResourceParser.CDSECT:
                break;
            }
        }
        parser.close();

        if (products == null) {
            throw new IllegalArgumentException("no product section found in XML!!!");
        }
    }

    /**
     * Linear scan in which the category must match exactly and the in-category id ignores case;
     * productIdInCategory must be non-null, and if several products match, HashMap iteration order
     * decides which one is returned.
     */
    public final Product findProduct(ProductType type, String productIdInCategory) {
        for (Product product : products.values()) {
            if (product.getCategory().equals(type) && productIdInCategory.equalsIgnoreCase(product.getProductIdInCategory())) {
                return product;
            }
        }
        return null;
    }

    // applies this product type to this device for the specified id 
    public final void applyPurchase(PaymentSource paymentSource, String externalId) {
        Product product = findProductForSource(paymentSource, externalId);
        if (product != null) {
            preferences.saveProductSource(paymentSource, product.getId());
            if (product.getCategory() == ProductType.ANIMATIONS) {
                preferences.recordPurchase(paymentSource, product.getProductIdInCategory());
            }
        }
        
    }

    /**
     * GOOGLE matches the market id and GET_JAR the GetJar id, both ignoring case; every other
     * source finds nothing and returns null. externalId must be non-null.
     */
    public final Product findProductForSource(PaymentSource source, String externalId) {
        for (Product product : products.values()) {
            switch(source) {
                case GOOGLE:
                    if (externalId.equalsIgnoreCase(product.getMarketProductId())) {
                        return product;
                    }
                    break;
                case GET_JAR:
                    if (externalId.equalsIgnoreCase(product.getGetjarProductId())) {
                        return product;
                    } 
                    break;
                default:
                    break;
            } 
        }
        return null;
    }

    /**
     * Keys are catalog ids from the stored JSON map; the payment sources are dropped and ids
     * missing from the catalog are skipped.
     */
    public final HashMap<String, Product> getPurchasedProducts() {
        HashMap<String, Product> result = new HashMap<String, Product>();

        HashMap<String, PaymentSource> map = preferences.getBoughtProducts();
        for (String productId : map.keySet()) {
            Product p = products.get(productId);
            if (p == null) {
                // unknown product ids are ignored
                continue;
            }
            result.put(productId, p);
        }

        return result;
    }

    public final void releaseHelper() {
        // clean all references
        helper = null;
    }

}
