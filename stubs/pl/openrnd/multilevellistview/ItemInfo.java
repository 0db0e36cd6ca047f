// Replacement for MultiLevelListView's ItemInfo: what a row's view needs to know about its item.
package pl.openrnd.multilevellistview;

public interface ItemInfo {
    boolean isExpanded();
}
