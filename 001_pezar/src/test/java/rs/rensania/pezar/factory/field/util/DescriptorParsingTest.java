/*
 * Pins the parsing rules of ReferenceDescriptor, EntityDescriptor, TextFieldFormatUtil and
 * ControlUtil with fixed strings, including the exception each raises on input it rejects.
 */
package rs.rensania.pezar.factory.field.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

public class DescriptorParsingTest {

	@Test
	public void referenceSplitsAtTheFirstSlashInsideALongerFormat() {
		// The bracketed text splits at its first slash only: "inventories" is the repository and
		// "archive/2020" is the discriminator. The lookup is "inv", the text before the bracket.
		ReferenceDescriptor ref = ReferenceDescriptor.of("code:inv[inventories/archive/2020]");
		assertEquals("inv", ref.getLookup());
		assertEquals("inventories", ref.getRepository());
		assertEquals("archive/2020", ref.getDiscriminator());
		assertEquals("inventories/archive/2020", ref.getRepoDiscriminated());
		// Text without the lookup and bracket form is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> ReferenceDescriptor.of("inventories/archive"));
	}

	@Test
	public void entityDescriptionHasTitleAndOptionalText() {
		EntityDescriptor full = EntityDescriptor.of("title:Box text:small, red");
		assertEquals("Box", full.getTitle());
		// The inline description joins the title and the text with ", ", giving "Box" + ", " +
		// "small, red".
		assertEquals("Box, small, red", full.getInlineDescription());
		EntityDescriptor plain = EntityDescriptor.of("Box text:small");
		// Without a leading "title:", the whole string is both the title and the inline
		// description, even though it contains "text:".
		assertEquals("Box text:small", plain.getTitle());
		assertEquals("Box text:small", plain.getInlineDescription());
		assertThrows(NullPointerException.class, () -> EntityDescriptor.of(null));
	}

	@Test
	public void textFieldFormatsGiveMaskAndRegexGroups() {
		assertTrue(TextFieldFormatUtil.isMaskExpression("mask[###-##]"));
		assertEquals("###-##", TextFieldFormatUtil.getMaskFormat("mask[###-##]"));
		assertFalse(TextFieldFormatUtil.isMaskExpression("ftf:regex[\\d+]"));
		// Each parenthesized group becomes its own pattern, in order of appearance.
		assertEquals(List.of("(\\d+)", "(\\w+)"), TextFieldFormatUtil.getRegexPatterns("ftf:regex[(\\d+)-(\\w+)]"));
		// A regex without groups comes back wrapped in one group. Without the "ftf:" prefix, the
		// next line shows it is rejected.
		assertEquals("(\\d+)", TextFieldFormatUtil.getRegexFormat("ftf:regex[\\d+]"));
		assertThrows(IllegalArgumentException.class, () -> TextFieldFormatUtil.getRegexFormat("regex[\\d+]"));
	}

	@Test
	public void acceleratedLabelHasTextAcceleratorAndGlyph() {
		// The label keeps its trailing space, the accelerator comes from the square brackets and
		// the glyph code from the braces. Absent parts are null, and null input gives a
		// one-element array holding an empty string.
		assertArrayEquals(new String[] {"Save ", "Ctrl+S", "f0c7"}, ControlUtil.parseAcceleratedLabel("Save [Ctrl+S] {f0c7}"));
		assertArrayEquals(new String[] {"Delete ", "F8", null}, ControlUtil.parseAcceleratedLabel("Delete [F8]"));
		assertArrayEquals(new String[] {"Save", null, null}, ControlUtil.parseAcceleratedLabel("Save"));
		assertArrayEquals(new String[] {""}, ControlUtil.parseAcceleratedLabel(null));
	}
}
