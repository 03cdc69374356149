/* Stand-in for the share SDK's share content (see JShareInterface). */
package cn.jiguang.share.android.api;

public class ShareParams {
    private String title;
    private String text;
    private String url;

    public void setTitle(String title) { this.title = title; }

    public String getTitle() { return title; }

    public void setText(String text) { this.text = text; }

    public void setUrl(String url) { this.url = url; }
}
