/*
 * Walks every solar date from 1901-01-01 to 2048-12-31 through the lunar library and prints
 * tab-separated rows for four tables. IndexTable rows come out per day, in date order. The other
 * tables are gathered into maps during the walk and printed after it. These are the 宜/忌 lists
 * keyed by 建除 plus day 干支, the 胎神 rows per day 干支, and the 白话 explanations. The explanations come
 * from 彭祖 sayings, 宿 stars, 胎神 places, 纳音 and the twelve 建除 spirits. All output is built in one
 * StringBuilder and printed once at the end.
 */
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Prints the rows of the almanac database (assets/huangli.zip, entry "Huangli") as tab-separated
 * lines "table<TAB>column...", computed with cn.6tail:lunar for 1901-01-01..2048-12-31, the dates
 * HuangLiDetail offers. make_huangli.py runs it and writes the SQLite file.
 *   IndexTable: date -> jx (建除) and gz (日干支); YJData: (jx, gz) -> 宜/忌; advices: (Code = 年支序号+1,
 *   dayGz) -> 胎神; huanglibaihua: term -> plain explanation for the 白话 page.
 */
public class HuangliData {
    /**
     * The twelve 建除 spirits in order; a character's index plus one is the position quoted in its
     * explanation.
     */
    static final String JIAN_CHU = "建除满平定执破危成收开闭";

    public static void main(String[] args) {
        // Tree maps make the YJData, advices and 纳音 output sorted by key. baihua is
        // insertion-ordered, and a repeated key keeps its first position but takes the latest
        // text.
        Map<String, String> yiJi = new TreeMap<>();
        Map<String, String> fetus = new TreeMap<>();
        Map<String, Set<String>> naYin = new TreeMap<>();
        Map<String, String> baihua = new LinkedHashMap<>();
        StringBuilder out = new StringBuilder();
        Solar solar = Solar.fromYmd(1901, 1, 1);
        // next(1) steps one day at a time, so the loop stops after 2048-12-31.
        while (solar.getYear() <= 2048) {
            Lunar lunar = solar.getLunar();
            String jx = lunar.getZhiXing();
            String gz = lunar.getDayInGanZhi();
            out.append("IndexTable\t").append(solar.toYmd()).append('\t').append(jx).append('\t').append(gz).append('\n');
            String yj = String.join(" ", lunar.getDayYi()) + "\t" + String.join(" ", lunar.getDayJi());
            // The key is 建除 and 干支 joined by a tab, and the value is 宜 and 忌 joined by a tab, each
            // list space-separated.
            String old = yiJi.put(jx + "\t" + gz, yj);
            // Two days with the same key but different lists would make the YJData table
            // ambiguous, so the run aborts and names the date.
            if (old != null && !old.equals(yj)) {
                throw new IllegalStateException("宜忌 not determined by 建除+日干支 at " + solar.toYmd());
            }
            // Keyed by day 干支 only; a later day with the same 干支 overwrites the earlier value.
            fetus.put(gz, lunar.getDayPositionTai());
            // Collects the day 干支 that share each 纳音, in first-seen order, for that 纳音's
            // explanation.
            naYin.computeIfAbsent(lunar.getDayNaYin(), k -> new LinkedHashSet<>()).add(gz);
            for (String pz : new String[]{lunar.getPengZuGan(), lunar.getPengZuZhi()}) {
                // Takes the first character, skips the second, uses characters 2 to 3 as the act
                // and the rest as the outcome. So the saying needs at least four characters, or
                // substring throws.
                baihua.put(pz, pz.charAt(0) + "日不宜" + pz.substring(2, 4) + "，否则" + pz.substring(4) + "。");
            }
            baihua.put(lunar.getXiu() + "宿星", lunar.getXiu() + lunar.getZheng() + lunar.getAnimal() + "，"
                    + lunar.getXiuLuck() + "。" + lunar.getXiuSong());
            // The entry is reassigned each day, so the last text seen for a 宿 wins.
            solar = solar.next(1);
        }
        for (Map.Entry<String, String> e : yiJi.entrySet()) {
            String[] k = e.getKey().split("\t");
            // The -1 limit keeps an empty trailing 忌 field, so v always has two entries.
            String[] v = e.getValue().split("\t", -1);
            // columns jx, gz, ji, yi
            out.append("YJData\t").append(k[0]).append('\t').append(k[1]).append('\t').append(v[1]).append('\t').append(v[0]).append('\n');
        }
        // A running id across all rows, starting at 1.
        int autoCode = 1;
        // Every day 干支 is repeated for each of the twelve codes with the same 胎神. With 60 干支 this
        // gives ids 1 to 720, and code 1 takes ids 1 to 60.
        for (int code = 1; code <= 12; code++) {
            for (Map.Entry<String, String> e : fetus.entrySet()) {
                out.append("advices\t").append(autoCode++).append('\t').append(code).append('\t').append(e.getKey())
                        .append('\t').append(e.getValue()).append('\n');
            }
        }
        // The TreeSet removes duplicate 胎神 texts, so each gets one explanation.
        for (String tai : new TreeSet<>(fetus.values())) {
            // The text is expected to hold the place and the direction separated by a space, and 占
            // is removed from the place.
            String[] p = tai.split(" ");
            baihua.put(tai, "胎神今日占" + p[0].replace("占", "") + "，方位在" + p[1]
                    + "。胎神所在之处不宜敲打、钉补、移动物件，以免惊动胎神。");
        }
        for (Map.Entry<String, Set<String>> e : naYin.entrySet()) {
            String ny = e.getKey();
            // substring(2) keeps the text from the third character on, which for a three-character
            // 纳音 is its last character.
            baihua.put(ny, ny + "：" + String.join("、", e.getValue()) + "日的纳音，五行属" + ny.substring(2) + "。");
        }
        String rhyme = "（建满平收黑，除危定执黄，成开皆可用，闭破不相当）";
        for (int i = 0; i < 12; i++) {
            char c = JIAN_CHU.charAt(i);
            // Six of the twelve spirits count as 吉日; the rest are marked 凶日.
            String luck = "除危定执成开".indexOf(c) >= 0 ? "吉日" : "凶日，诸事宜慎";
            baihua.put(c + "日", c + "日：建除十二神的第" + (i + 1) + "位，为" + luck + "。" + rhyme);
        }
        for (Map.Entry<String, String> e : baihua.entrySet()) {
            out.append("huanglibaihua\t").append(e.getKey()).append('\t').append(e.getValue()).append('\n');
        }
        System.out.print(out);
    }
}
