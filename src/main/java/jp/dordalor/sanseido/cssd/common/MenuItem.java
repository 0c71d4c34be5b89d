/*
 * Holds one menu row as an icon resource id and a name, both set once in the constructor and only
 * read afterwards.
 */
package jp.dordalor.sanseido.cssd.common;

/**
 * その他メニューの1行分（アイコンと名称）。MenuItemAdapter が1行ずつ表示する。
 */
public class MenuItem {

    /** アイコンのリソースID */
    private final int menuIcon;

    /** メニュー名 */
    private final String menuName;

    public MenuItem(int menuIcon, String menuName) {
        this.menuIcon = menuIcon;
        this.menuName = menuName;
    }

    public int getMenuIcon() {
        return menuIcon;
    }

    public String getMenuName() {
        return menuName;
    }
}
