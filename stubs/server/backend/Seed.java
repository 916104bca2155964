// The backend stand-in's starting files: plain pictures, icons and a PDF for the images and documents its data file names.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class Seed {

    static final String[] THEME_ICONS = {"share", "quote_left", "quote_right", "call", "link", "map", "audio_play", "audio_pause", "calendar", "clock",
            "cart", "settings", "attach", "search", "list", "left", "right", "close", "send", "filter", "error", "done", "pencil", "prize", "stamp",
            "stampouter", "claim", "adddoc", "add_to_cart", "accordeon_arrow", "arrow_up"};

    private Seed() {
    }

    static void files(Store st) {
        System.setProperty("java.awt.headless", "true");
        for (JsonObject biz : st.rows("bizs", r -> true)) {
            String color = J.s(biz, "biz_theme_color1");
            picture(st, "/icon/" + J.s(biz, "biz_icon"), color, 180, 180);
            picture(st, "/bizImages/" + J.s(biz, "biz_id") + "_market.jpg", color, 640, 360);
        }
        for (JsonObject theme : st.rows("themes", r -> true)) {
            String color = J.s(theme, "biz_theme_color1");
            // The customer app asks for a theme's files under its directory and under its name (icons under "<name>/android").
            for (String root : new String[]{"/app", "/talnonor"}) for (String name : new String[]{J.s(theme, "dir"), J.s(theme, "biz_theme_name"), J.s(theme, "biz_theme_name") + "/android"}) {
                String dir = root + "/templates/" + name + "/";
                // The apps draw their texts (colour 2, white) on these backgrounds: painted in the theme's main colour, plain.
                picture(st, dir + "new_background.jpg", color, 360, 640);
                picture(st, dir + "magicmenu_background.jpg", color, 360, 640);
                for (String preview : new String[]{"preview.png", "preview_2.png", "preview_3.png"}) picture(st, dir + preview, color, 360, 640);
                for (String icon : THEME_ICONS) svg(st, dir + icon + ".svg", color);
                for (JsonObject module : st.rows("modules", r -> true)) svg(st, dir + "mod" + J.s(module, "bm_biz_mod_mod_id") + ".svg", color);
            }
        }
        for (JsonObject module : st.rows("modules", r -> true)) {
            picture(st, "/modimg/" + J.s(module, "bm_biz_mod_mod_pic"), "#607d8b", 120, 120);
            for (String root : new String[]{"/storage", "/bobile"}) {
                picture(st, root + "/images/mobile_modules/mod" + J.s(module, "bm_biz_mod_mod_id") + ".png", "#607d8b", 120, 120);
            }
        }
        for (JsonObject cat : st.rows("categories", r -> true)) {
            picture(st, "/graphics/category_market/" + J.s(cat, "cat_background"), "#90a4ae", 640, 240);
            picture(st, "/c" + J.s(cat, "cat_id") + "_back.png", "#90a4ae", 640, 240);
        }
        for (JsonObject product : st.rows("products", r -> true)) picture(st, "/bizImages/" + J.s(product, "pic"), "#a1887f", 400, 400);
        for (JsonObject employee : st.rows("employees", r -> true)) picture(st, "/bizImages/" + J.s(employee, "be_pic"), "#81c784", 200, 200);
        picture(st, "/images/fresh-layout/noimage.png", "#bdbdbd", 200, 200);
        picture(st, "/app/system/sorry.png", "#b0bec5", 320, 568); // the licence refusal's picture
        for (String table : new String[]{"bizs", "levels", "coupons", "loyalty", "points_shop", "push", "documents", "news"}) {
            for (JsonObject row : st.rows(table, r -> true)) linked(st, row);
        }
    }

    /** Files for this server's addresses named in a row. */
    private static void linked(Store st, JsonElement element) {
        if (element.isJsonObject()) {
            for (String key : element.getAsJsonObject().keySet()) linked(st, element.getAsJsonObject().get(key));
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) linked(st, item);
        } else if (element.isJsonPrimitive() && element.getAsString().startsWith(Data.HOST + "/")) {
            String path = element.getAsString().substring(Data.HOST.length());
            if (path.endsWith(".pdf")) {
                st.putFile(path, pdf(path.substring(path.lastIndexOf('/') + 1)));
            } else {
                picture(st, path, "#" + Integer.toHexString(0x404040 | (path.hashCode() & 0xbfbfbf)), 640, 400);
            }
        }
    }

    static void picture(Store st, String path, String color, int width, int height) {
        if (st.file(path) != null || path.endsWith("/")) return;
        try {
            boolean jpg = path.endsWith(".jpg") || path.endsWith(".jpeg");
            BufferedImage image = new BufferedImage(width, height, jpg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setColor(parse(color));
            g.fillRect(0, 0, width, height);
            g.setColor(new Color(255, 255, 255, path.endsWith("background.jpg") ? 0 : 90));
            g.fillOval(width / 4, height / 4, width / 2, height / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, jpg ? "jpg" : path.endsWith(".gif") ? "gif" : "png", out);
            st.putFile(path, out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void svg(Store st, String path, String color) {
        st.putFile(path, ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"48\" height=\"48\" viewBox=\"0 0 48 48\"><circle cx=\"24\" cy=\"24\" r=\"18\" fill=\""
                + color + "\"/></svg>").getBytes(StandardCharsets.UTF_8));
    }

    private static Color parse(String color) {
        try {
            // Color.decode throws NumberFormatException for text it cannot read as a number, and
            // NullPointerException for null. Here any such failure gives Color.GRAY instead.
            return Color.decode(color);
        } catch (Exception e) {
            return Color.GRAY;
        }
    }

    /** A one-page PDF holding its title. */
    static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 72 720 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
