/*
 * Runs SplatFixer.main end to end: each test writes a one-row PNG of six known pixels into a
 * temporary folder, calls main with console output captured, then checks the printed text and the
 * pixels of the output file. Good runs are compared pixel by pixel, while usage errors and
 * unreadable input must print a message and leave no output file.
 */
package tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SplatFixerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// red, green, blue, white, fully transparent, dark red under the threshold
	private static final int[] INPUT = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0x00000000, 0xFF960000};

	private File png(int type) throws IOException {
		BufferedImage image = new BufferedImage(INPUT.length, 1, type);
		image.setRGB(0, 0, INPUT.length, 1, INPUT, 0, INPUT.length);
		// The image type is part of the name, so the ARGB and RGB inputs get separate files.
		File file = new File(tmp.getRoot(), "roads" + type + ".png");
		ImageIO.write(image, "png", file);
		return file;
	}

	private static String run(String... args) {
		// System.out is restored in finally, so an exception from main does not leave the console
		// redirected.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SplatFixer.main(args);
		} finally {
			System.setOut(console);
		}
		return printed.toString();
	}

	private static int[] pixels(File file) throws IOException {
		BufferedImage image = ImageIO.read(file);
		// Reads only row 0 across the full width, which is the whole input image.
		return image.getRGB(0, 0, image.getWidth(), 1, null, 0, image.getWidth());
	}

	private File out() {
		return new File(tmp.getRoot(), "splat3.png");
	}

	@Test
	public void convertsRoadMapWithAndWithoutAlpha() throws IOException {
		for (int type : new int[] {BufferedImage.TYPE_INT_ARGB, BufferedImage.TYPE_INT_RGB}) {
			String printed = run("-in", png(type).getPath(), "-out", out().getPath(), "-debug", "off");
			assertTrue(printed, printed.contains("PIXELS asphalt: 1  gravel: 1"));
			assertFalse(printed, printed.contains("DEBUG"));
			// Only the red and green pixels survive, keeping their colour with alpha 0; blue,
			// white, transparent and the dark red all become 0, for RGB input too, where the
			// transparent pixel turns opaque black.
			assertArrayEquals(new int[] {0x00FF0000, 0x0000FF00, 0, 0, 0, 0}, pixels(out()));
		}
	}

	@Test
	public void debugPreviewIsHalfTransparent() throws IOException {
		String printed = run("-in", png(BufferedImage.TYPE_INT_ARGB).getPath(), "-out", out().getPath(), "-debug", "on");
		assertTrue(printed, printed.contains("WARNING, debug image, dont use ingame!"));
		// With debug on, every pixel carries alpha 0x80, even those whose colour is zero.
		int clear = 0x80000000;
		assertArrayEquals(new int[] {0x80FF0000, 0x8000FF00, clear, clear, clear, clear}, pixels(out()));
	}

	@Test
	public void usageErrorsPrintHelpAndWriteNothing() throws IOException {
		String in = png(BufferedImage.TYPE_INT_ARGB).getPath();
		String[][] calls = {{"help"}, {"roads.png", "x"}, {"-in"}};
		for (String[] call : calls) {
			// The copy pads the valid -in/-out prefix with nulls, which arraycopy then replaces
			// with the bad arguments.
			String[] args = Arrays.copyOf(new String[] {"-in", in, "-out", out().getPath()}, 4 + call.length);
			System.arraycopy(call, 0, args, 4, call.length);
			assertTrue(run(args).contains("commands and parameters"));
			assertFalse(out().exists());
		}
	}

	@Test
	public void unreadableInputWritesNothing() throws IOException {
		File text = tmp.newFile("notes.png");
		Files.writeString(text.toPath(), "not an image");
		for (File in : new File[] {new File(tmp.getRoot(), "missing.png"), text}) {
			assertTrue(run("-in", in.getPath(), "-out", out().getPath()).contains("error reading as png-image"));
			assertFalse(out().exists());
		}
	}
}
