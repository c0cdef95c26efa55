package rs.rensania.pezar.factory;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import javafx.scene.Node;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.text.TextFlow;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class GlyphFactory {

    /**
     * Uses 16 as the default glyph size.
     */
    public static Node createGlyph(String code){
        return createGlyph(code, 16);
    }

    public static Node createGlyph(String code, double size){
        if(StringUtils.isEmpty(code)){
            // Null or empty code returns null rather than a node; the two-code overload returns an
            // empty Text in that case instead.
            return null;
        }
        FontAwesomeIconView iconView = new FontAwesomeIconView();
        iconView.setText(StringEscapeUtils.unescapeJava(new StringBuilder("\\u").append(code).toString()));
        iconView.setTextAlignment(TextAlignment.CENTER);
        iconView.setGlyphSize(size);
        return iconView;
    }

    /**
     * The secondary glyph is drawn at half the primary size and follows it in a TextFlow, so size
     * 16 gives a secondary of 8. With no secondary, the primary icon alone is returned.
     */
    public static Node createGlyph(String primary, String secondary, double size){

        if(StringUtils.isEmpty(primary)){
            return new Text();
        }
        // This cast holds because primary is non-empty here, so createGlyph builds an icon view.
        FontAwesomeIconView primaryIconView = (FontAwesomeIconView) createGlyph(primary, size);
        if(!StringUtils.isEmpty(secondary)){
            FontAwesomeIconView secondaryIconView = (FontAwesomeIconView) createGlyph(secondary, size / 2);
            return new TextFlow(primaryIconView, secondaryIconView);
        }else {
            return primaryIconView;
        }

    }

}
