/*
 * Holds one product's title, image URL, lowest price text and detail page URL, as parsed from a
 * feed.
 */
package cyvibex.aliexpressbestsellers;

public class Item {
    public String title;
    public String imgUrl;
    public String minPrice;
    public String detailUrl;

    public Item(String title, String imgUrl,String minPrice, String detailUrl) {
        this.title = title;
        this.imgUrl = imgUrl;
        this.minPrice = minPrice;
        this.detailUrl = detailUrl;
    }
}
