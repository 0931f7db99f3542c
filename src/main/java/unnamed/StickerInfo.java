/*
 * A plain bag of fields, each set through its own setter. Only the placement fields and alpha have
 * getters, and StickerView.setComponentInfo reads those to size, place, turn and fade the sticker.
 */
package unnamed;

/**
 * What a sticker is and where it sits: its centre, size, rotation, alpha and the text details
 * the background screen records for it. StickerView reads the placement.
 */
public class StickerInfo {

    /**
     * A centre, not a top-left corner: StickerView subtracts half the width and height, so a
     * centre of 500 with a width of 300 gives x 350.
     */
    private float centerX;
    private float centerY;
    /**
     * Size in pixels, used directly as the sticker's layout width and height.
     */
    private int width;
    private int height;
    /**
     * Degrees, passed straight to View.setRotation.
     */
    private float rotation;
    private String text;
    private String fontPath;
    private String color;
    private String type;
    /**
     * From 0 to 255; divided by 255 for View.setAlpha, so 128 gives about 0.5.
     */
    private int alpha;
    private int shadow;
    private String tag;
    private int gravity;
    private String position;

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setShadow(int shadow) {
        this.shadow = shadow;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
