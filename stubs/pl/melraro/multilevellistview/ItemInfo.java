// Replacement for MultiLevelListView's ItemInfo: what a row's view needs to know about its item.
package pl.melraro.multilevellistview;

public interface ItemInfo {
    boolean isExpanded();
}
