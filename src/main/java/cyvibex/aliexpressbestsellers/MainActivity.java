/*
 * Fetches a JSONP product feed, strips its padding, parses the entries into a shared list and
 * shows them in a list view. Tapping a row opens that product's detail URL in a browser. The
 * locale string resource picks the feed: "en" uses one endpoint and JSON layout, and any other
 * value uses the second. Both success handlers clear and refill the same final list that the click
 * listener reads, then attach a new adapter. A banner ad loads at start, and an interstitial is
 * loaded once in onCreate and reloaded after each close so a later tap can show it.
 */
package cyvibex.aliexpressbestsellers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate; the click listener reads it only on taps, which arrive
     * after onCreate returns, so it is set by then.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Records the position of the most recently tapped row.
     */
    int currentClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Create array
        final ArrayList<Item> itemsArrayList = new ArrayList<Item>();

        //Create listView and item click listener
        final ListView listView = findViewById(R.id.listView);
        // Position indexes itemsArrayList directly, because each adapter is built from that same
        // list; before any feed arrives there is no adapter and so no rows to tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                //Show the interstitial if it has been loaded
                currentClick = position;
                // If no interstitial has finished loading, the tap skips the ad and still opens
                // the browser.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }

                // The stored detailUrl is parsed as-is and handed to whatever app handles
                // ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(itemsArrayList.get(position).detailUrl));
                startActivity(browserIntent);
            }
        });

        //Load Admob banner
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Determine language
        if (getResources().getString(R.string.locale).equalsIgnoreCase("en")) {
            // English
            AsyncHttpClient client = new AsyncHttpClient();
            // The feed.host system property replaces the default host when set; the path and query
            // stay fixed.
            client.get(System.getProperty("feed.host", "https://utm.aliexpress.com") + "/home/recommendEntry.do?sceneId=9907&countryId=ALL&callback=jQuery17203290675198659301_1448623408661&_=1448623409003", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // Next, the exact callback prefix, including its leading newline, is removed,
                    // and so is every ");" in the text, not just the trailing one. If the prefix
                    // does not match, the JSONObject constructor throws and the list is left
                    // untouched.
                    String textResponse = new String(response);

                    //Removing JSONP padding
                    String JSON_response = textResponse.replace("\njQuery17203290675198659301_1448623408661(", "").replace(");", "");
                    try {
                        //Get to our JSON array
                        JSONObject JsonObjectResponse = new JSONObject(JSON_response);
                        // getJSONArray throws JSONException when "items" is missing, which jumps
                        // to the catch below before the list is cleared.
                        JSONArray JsonObjectResponseItems = JsonObjectResponse.getJSONArray("items");

                        //Clear the whole array before filling it
                        itemsArrayList.clear();

                        // Any entry lacking one of the four keys throws mid-loop. The list then
                        // holds only the entries added so far, and no new adapter is set; for
                        // example, a bad third entry leaves two items.
                        for (int i = 0; i < JsonObjectResponseItems.length(); i++) {
                            JSONObject jsonObject = JsonObjectResponseItems.getJSONObject(i);

                            //Title, image, price and link of each item
                            itemsArrayList.add(new Item(jsonObject.getString("subject"), jsonObject.getString("image200Path"), jsonObject.getString("lowerPrice"), jsonObject.getString("productUrl")));
                        }

                        //Here we set items to adapter
                        listView.setAdapter(new ItemListAdapter(getBaseContext(), R.id.listView, itemsArrayList));

                    } catch (JSONException e) {
                        // Parse failures are only logged, and nothing is shown to the user.
                        e.printStackTrace();
                    }
                }

                // On a network or HTTP failure the list is not touched, so on first launch it
                // stays empty.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // response failed
                    e.printStackTrace(System.out);
                }
            });
        } else {
            // Russian
            AsyncHttpClient client = new AsyncHttpClient();
            // Same feed.host override as the English branch, but with a different default host and
            // query.
            client.get(System.getProperty("feed.host", "https://api.dos.aliexpress.com") + "/aliexpress/data/doQuery.jsonp?callback=jQuery183042815944110043347_1446909265223&ctoken=ndfrknnug0xq&widgetId=655&displayType=DATA&site=rus&locale=ru_RU&currency=RUB&region=RU=&limit=50&offset=0&params=null&_=1446909265962", new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    //Getting response as a string
                    String textResponse = new String(response);

                    //Removing JSONP padding
                    String JSON_response = textResponse.replace("jQuery183042815944110043347_1446909265223(", "").replace("\"hasError\":false});", "\"hasError\":false}");
                    // This prefix has no leading newline. The suffix replace keeps the closing
                    // brace and removes only the "});" that follows "hasError":false.
                    try {
                        //Get to our JSON array
                        JSONObject JsonObjectResponse = new JSONObject(JSON_response);
                        JSONObject JsonObjectResponseContent = JsonObjectResponse.getJSONObject("content");
                        JSONArray JsonObjectResponseContentNodeList = JsonObjectResponseContent.getJSONArray("nodeList");
                        // Only the first node of nodeList is read; an empty nodeList makes
                        // getJSONObject(0) throw.
                        JSONObject JsonObjectResponseContentNodeListLocated = JsonObjectResponseContentNodeList.getJSONObject(0);
                        JSONObject JsonObjectResponseContentNodeData = JsonObjectResponseContentNodeListLocated.getJSONObject("nodeData");
                        JSONArray JsonObjectResponseContentNodeDataDataList = JsonObjectResponseContentNodeData.getJSONArray("dataList");

                        //Clear the whole array before filling it
                        itemsArrayList.clear();

                        // The keys here match the Item field names one-to-one, unlike the English
                        // feed.
                        for (int i = 0; i < JsonObjectResponseContentNodeDataDataList.length(); i++) {
                            JSONObject jsonObject = JsonObjectResponseContentNodeDataDataList.getJSONObject(i);

                            //Title, image, price and link of each item
                            itemsArrayList.add(new Item(jsonObject.getString("title"), jsonObject.getString("imgUrl"), jsonObject.getString("minPrice"), jsonObject.getString("detailUrl")));
                        }

                        //Here we set items to adapter
                        listView.setAdapter(new ItemListAdapter(getBaseContext(), R.id.listView, itemsArrayList));

                    } catch (JSONException e) {
                        // Logged only; the list keeps whatever was added before the failure.
                        e.printStackTrace();
                    }
                }

                // Failure leaves the list and adapter as they were.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // response failed
                    e.printStackTrace(System.out);
                }
            });
        }



        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(this);
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Request another ad after one is closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A shown interstitial cannot be shown again, so a fresh one is requested as soon
                // as it closes to have one ready for a later tap.
                requestNewInterstitial();
            }

            // Left empty because readiness is checked with isLoaded at tap time instead.
            @Override
            public void onAdLoaded() {
            }
        });

        // The first load request; onAdClosed makes the later ones.
        requestNewInterstitial();
    }

    /**
     * Builds a new AdRequest on each call; it runs once at startup and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
