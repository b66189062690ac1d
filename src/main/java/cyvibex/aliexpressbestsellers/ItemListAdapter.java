/*
 * Fills recycled item_row views with an Item's title and minimum price at once, then downloads its
 * picture from imgUrl through one shared AsyncHttpClient and decodes it into the row when the
 * response arrives. Every getView call starts a fresh download, since nothing is cached.
 */
package cyvibex.aliexpressbestsellers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class ItemListAdapter extends ArrayAdapter<Item> {

    AsyncHttpClient client = new AsyncHttpClient();

    public ItemListAdapter(Context context, int resource, ArrayList<Item> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_row, parent, false);
        }
        final Item item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
        ((TextView) convertView.findViewById(R.id.price)).setText(item.minPrice);

        final ImageView imageView = convertView.findViewById(R.id.image);
        // Cleared because a recycled row would otherwise keep showing the previous item's picture
        // until the new one loads.
        imageView.setImageDrawable(null);
        imageView.setTag(item);
        client.get(item.imgUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The tag is compared by identity: if the row was recycled for another item before
                // this download finished, the late bitmap is dropped instead of covering the newer
                // item.
                if (imageView.getTag() == item) {
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(response, 0, response.length));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // response failed
                e.printStackTrace(System.out);
            }
        });
        return convertView;
    }
}
