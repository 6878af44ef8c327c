/*
 * Parses a comma-separated item list into a map from item code to an integer count.
 */
package billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * アイテムコードごとの個数を保持するクラス
 */
public class SkuTable {
    private Map      skuCounts;
    private List     skuOrder;
    public SkuTable(String skuTableStr) {
        // 管理用マップの初期化
        skuCounts = new HashMap();
        // アイテムの順番の配列の初期化
        skuOrder = new ArrayList();
        // カンマ区切りでデータが並んでいるので、カンマで分割
        String skuItemArray[] = skuTableStr.split(",");
        // An empty string splits into one empty element, so an input of "" or a first entry
        // mentioning ERR leaves the table empty.
        if (skuItemArray.length > 0 && (skuItemArray[0].equals("") == false) && (skuItemArray[0].contains("ERR") == false )) {
            // アイテムコードと個数に分解して、マップ化
            for(String skuItemInfo : skuItemArray) {
                // イコールに当たる部分でアイテムコードと個数に分割
                String itemInfoArray[] = skuItemInfo.split("=");
                // アイテムコードが空の要素は読み飛ばす
                if (itemInfoArray.length > 0 && (itemInfoArray[0].equals("") == false)) {
                    // The count is the third =-separated field, e.g. "gem=x=3" maps gem to 3;
                    // fewer fields or a non-integer value throws, and a repeated code overwrites
                    // the earlier count.
                    skuCounts.put(itemInfoArray[0], Integer.parseInt(itemInfoArray[2]));
                    // アイテムコードだけを順番に取り出しておく
                    skuOrder.add(itemInfoArray[0]);
                }
            }
        }
    }
    // 指定したアイテムコードがSkuTableに含まれているか否か
    public boolean containsSku(String skuStr) {
        return skuCounts.containsKey(skuStr);
    }
    // 指定したアイテムコードの消費可能個数を取得
    public Integer getCount(String skuStr) {
        // Returns null for codes that are not in the table.
        return (Integer)skuCounts.get(skuStr);
    }
    // 該当データが空か否かを取得
    public boolean isEmpty() {
        return (skuCounts.size() == 0);
    }
}
