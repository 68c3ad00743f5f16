package drawer;

/**
 * One row of the drawer menu: a title and an icon resource, or -1 for no icon.
 */
public class DrawerItem {

    private final String title;
    private final int iconRes;

    /**
     * The separator row, with no title and no icon.
     */
    public DrawerItem() {
        this("", -1);
    }

    public DrawerItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }
}
