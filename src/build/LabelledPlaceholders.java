/*
 * Draws one PNG placeholder icon for each line of SPEC. Each line gives a file name, a shape, a
 * size in dp, a fill colour and a word. The dp size is multiplied by SCALE and the shape is filled
 * edge to edge. The word is then sized to fit the shape and centred on it, in a dark or white
 * colour picked from the fill's brightness. Every image is written under
 * src/main/res/drawable-xxhdpi, replacing any file with the same name.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Writes the labelled placeholders: for each line of SPEC, src/main/res/drawable-xxhdpi/NAME.png,
 * one solid shape (rect, oval or round, a rectangle with round corners) of the size given in dp,
 * drawn at 3 px a dp, with the word centred on it in white or near black, whichever reads on the
 * fill. The font is Debian's fonts-wqy-microhei (WenQuanYi Micro Hei).
 * Run from the repo root: java src/build/LabelledPlaceholders.java
 */
public class LabelledPlaceholders {
    /**
     * Read once at start-up; the first font of this collection file is the base that every label
     * is derived from.
     */
    static final String FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc";
    /**
     * Pixels per dp, so a 24 dp icon becomes 72 px square.
     */
    static final int SCALE = 3;
    // name, shape, width dp, height dp, fill, word
    static final String SPEC = """
            back_bt rect 24 24 #666666 返回
            back_white_bt rect 24 24 #FFFFFF 返回
            birthday_back_button_selector rect 24 24 #B33A37 返回
            schedule_add_bt oval 24 24 #FFFFFF 添加
            calendar_card_add oval 24 24 #4A7BF7 添加
            schedule_search_bt rect 24 24 #64B5F6 搜索
            schedule_search_del_bt rect 24 24 #E57373 清除
            left_back_today_icon oval 28 28 #FFFFFF 今天
            right_back_today_icon oval 28 28 #FFFFFF 今天
            schedule_edit_item_arrow_down rect 36 20 #64B5F6 展开
            schedule_edit_item_arrow_up rect 36 20 #9E9E9E 收起
            month_style_icon rect 24 24 #666666 展开
            month_full_style_icon rect 24 24 #FFFFFF 收起
            left_arrow rect 32 32 #B33A37 前一天
            right_arrow rect 32 32 #B33A37 后一天
            tx_setting rect 24 24 #7986CB 设置
            income_orientation_icon rect 24 24 #D23B38 转屏
            income_eye_icon rect 24 24 #4CAF50 隐藏
            income_eye_icon1 rect 24 24 #9E9E9E 显示
            wooden_fish_black_setting rect 24 24 #333333 设置
            wooden_fish_white_setting rect 24 24 #FFFFFF 设置
            wooden_fish_img oval 160 160 #8D6E63 敲木鱼
            wooden_fish_white_img oval 160 160 #D7CCC8 敲木鱼
            wood_fish_theme_icon1 rect 48 48 #E0E0E0 浅色
            wood_fish_theme_icon1_sel rect 48 48 #43A047 浅色
            wood_fish_theme_icon2 rect 48 48 #E0E0E0 深色
            wood_fish_theme_icon2_sel rect 48 48 #43A047 深色
            button_switch_left rect 44 24 #D23B38 周一
            button_switch_right rect 44 24 #64B5F6 周日
            birthday_sex_switcher_male rect 24 24 #64B5F6 男
            birthday_sex_switcher_female rect 24 24 #F06292 女
            birthday_sex_switcher_unknown rect 24 24 #CCCCCC 未知
            show_password_icon rect 24 24 #4CAF50 隐藏
            hide_password_icon rect 24 24 #9E9E9E 显示
            account_btn_delete rect 24 24 #9E9E9E 清除
            weather_deleted_bt rect 24 24 #F44336 删除
            detail_onclick_bt round 200 48 #D23B38 查看详情
            missed_alarm_close_bt rect 24 24 #FFFFFF 关闭
            more_detail_bt rect 24 24 #9E9E9E 详情
            widget_left_bt rect 28 28 #F06292 上页
            widget_right_bt rect 28 28 #F06292 下页
            widget_last_month rect 32 32 #F06292 上一月
            widget_next_month rect 32 32 #F06292 下一月
            widget_add_schedule rect 28 28 #7986CB 添加
            widget_setup rect 28 28 #F06292 设置
            widget_refresh rect 24 24 #FFFFFF 刷新
            widget_refresh_black rect 24 24 #333333 刷新
            widget_all_schedule_icon rect 40 24 #7986CB 全部
            widget_all_schedule_white_icon rect 40 24 #FFFFFF 全部
            widget_schedule_icon rect 40 24 #7986CB 日程
            widget_schedule_white_icon rect 40 24 #FFFFFF 日程
            widget_birthday_icon rect 40 24 #E57373 生日
            widget_birthday_white_icon rect 40 24 #FFFFFF 生日
            widget_jlr_icon rect 40 24 #64B5F6 纪念日
            widget_jlr_white_icon rect 40 24 #FFFFFF 纪念日
            widget_dsr_icon rect 40 24 #FFD54F 倒数日
            widget_dsr_white_icon rect 40 24 #FFFFFF 倒数日
            """;

    /**
     * Each SPEC line must have exactly six fields separated by single spaces, because a second
     * space would shift every field after it. A malformed number or colour throws and stops the
     * run, so later images are not written.
     */
    public static void main(String[] args) throws Exception {
        // The file is a font collection, so createFonts returns several fonts, and only the first
        // is used.
        Font base = Font.createFonts(new File(FONT))[0];
        File dir = new File("src/main/res/drawable-xxhdpi");
        // Creates the drawable folder and any missing parents, so the script also works in a fresh
        // checkout.
        dir.mkdirs();
        // strip removes the text block's leading and trailing newlines, and each line is stripped
        // again to drop its indentation.
        for (String line : SPEC.strip().split("\n")) {
            String[] f = line.strip().split(" ");
            // Field 2 is width and field 3 is height, both in dp; for example, "36 20" gives a 108
            // by 60 px image.
            int w = Integer.parseInt(f[2]) * SCALE, h = Integer.parseInt(f[3]) * SCALE;
            // Color.decode reads the "#RRGGBB" hex form, with no alpha.
            Color fill = Color.decode(f[4]);
            // An ARGB image starts fully transparent, so the corners outside an oval or rounded
            // shape stay see-through.
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(fill);
            // Any shape name other than oval or round, including rect, fills the whole rectangle.
            switch (f[1]) {
                case "oval" -> g.fillOval(0, 0, w, h);
                // The corner arcs are 8 dp, which is 24 px.
                case "round" -> g.fillRoundRect(0, 0, w, h, 8 * SCALE, 8 * SCALE);
                default -> g.fillRect(0, 0, w, h);
            }
            String word = f[5];
            // Only ovals get the narrower text width; the "round" rectangle is treated like a rect
            // here.
            boolean round = f[1].equals("oval");
            // The font size is the smaller of 60% of the height and a share of the width split
            // evenly per character. For 24 by 24 rect "返回": min(43.2, 0.86 × 72 / 2 = 30.96) =
            // 30.96. For 160 dp oval "敲木鱼": min(288, 0.72 × 480 / 3 = 115.2) = 115.2.
            float size = Math.min(h * 0.6f, (round ? 0.72f : 0.86f) * w / word.length());
            g.setFont(base.deriveFont(Font.BOLD, size));
            FontMetrics m = g.getFontMetrics();
            // Weighted luminance from 0 to 1. #666666 gives 0.4, so the text is white; #FFFFFF
            // gives 1.0 and #FFD54F about 0.82, so the text is 0x212121.
            double luminance = (0.299 * fill.getRed() + 0.587 * fill.getGreen() + 0.114 * fill.getBlue()) / 255;
            g.setColor(luminance > 0.6 ? new Color(0x212121) : Color.WHITE);
            // Centres the word horizontally by its measured width. Vertically, the line box
            // (ascent plus descent plus leading) is centred and the baseline is placed at its top
            // plus the ascent.
            g.drawString(word, (w - m.stringWidth(word)) / 2f, (h - m.getHeight()) / 2f + m.getAscent());
            // Frees the graphics context before the image is encoded.
            g.dispose();
            ImageIO.write(image, "png", new File(dir, f[0] + ".png"));
        }
    }
}
