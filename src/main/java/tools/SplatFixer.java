/*
 * Reads a PNG, reclassifies each pixel as gravel, asphalt or empty by its colour bytes, and saves
 * the result as a new PNG. main parses the arguments into name/value Option pairs, prints usage
 * and stops on any bad argument, then applies them to the file names and debug flag. readImage
 * yields a 4-byte ABGR image, or null, whose backing byte array main then edits in place.
 */
package tools;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

public class SplatFixer {


	
	public static void main(String[] args) {
		boolean hadPrintErrors = false;
		boolean isDebug = false;
		String inFilename = "splat3.png";
		String outFilename = "splat3_fixed.png";
		
		System.out.println("SplatFixer (by Splatsmith) , for Alpha 18");
		
		// Arguments are read in flag/value pairs, so argIndex advances by two.
		Vector<Option> options = new Vector<Option>();
		int argIndex = 0;
		while (argIndex < args.length) {
			
			if (args[argIndex].trim().startsWith("help") ) {
				hadPrintErrors = true;
				break;
			}
			
			// A flag without a leading dash is reported but still stored, with the next argument
			// as its value.
			if (!args[argIndex].trim().startsWith("-")) {
				System.out.println("Error, command " + args[argIndex] + " not valid");
				hadPrintErrors = true;
			}
			
			// A flag in last position has no value, so parsing stops.
			if (argIndex + 1 >= args.length) {
				System.out.println("warning last command misses parameter");
				hadPrintErrors = true;
				break;
			}
			if (args[argIndex+1].trim().length()==0) {
				System.out.println("warning last command misses parameter");
				hadPrintErrors = true;
				break;
			}
			
			final String name = args[argIndex].trim();
			String value = args[argIndex + 1].trim();
			
			// Quotes are stripped only from values longer than two characters.
			if (value.length()>2) {
				if (value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1,value.length()-1);
				}
			}
			
			
			if (name.length()<=0 || value.length()<=0) {
				System.out.println("error in parameter format");
				hadPrintErrors = true;
			}
			options.add(new Option(name,value));
			argIndex+=2;		
		}		
		
		// Any error, or help, prints usage and exits before any file is touched.
		if (hadPrintErrors) {
			System.out.println("(for Alpha-18) converts any png to the correct splat3.png");
			System.out.println("pixels detected: red (255) -> asphalt, green (255) -> gravel");
			System.out.println("");
			System.out.println("commands and parameters");
			System.out.println("-in [filename] , (default is " + inFilename + ") file read in, such as myroads.png or \"my roads.png\"");
			System.out.println("-out [filename] , (default is " + outFilename + ") file saved to, such as roads_fixed.png or \"my roads fixed.png\"");		
			System.out.println("-debug on  , when turned on, it will save the alpha channed 50% transparent to see the image better, DONT use those for the game");
			System.out.println("");
			System.out.println("example parameters:");
			System.out.println("-in roads.png");
			System.out.println("-in splat3.png -out splat3.png");
			System.out.println("-in \"C:\\my hobby folder\\megacity32k\\roads.png\"");
			System.out.println("-out splat3_fix.png");
			System.out.println("-in roadsEdit.png -out roadsFixed.png -debug on");
			System.out.println("(with no parameters it will by default load " + inFilename + " and save to " + outFilename + ")");		
			return;
		}
		
		// Later options override earlier ones; unknown flags are ignored and short file names only
		// warn.
		for (Option option : options) {
			if (option.name.equalsIgnoreCase("-out")) {
				System.out.println("set output filename to " + option.value);
				outFilename = option.value;
				if (outFilename.length()<5) System.out.println("malformed output file-name");				
			}
			if (option.name.equalsIgnoreCase("-in")) {
				System.out.println("set in filename to " + option.value);
				inFilename = option.value;
				if (inFilename.length()<5) System.out.println("malformed input file-name");				
			}
			if (option.name.equalsIgnoreCase("-debug")) {
				// Any value but "off" turns debug on.
				if (!option.value.equalsIgnoreCase("off")) {
					System.out.println("DEBUG mode (dont use splat-map in game)");
					isDebug = true;					
				}
			}
		}
		
		
		
		//
		// try reading image 
		//
		BufferedImage mainImage = readImage(inFilename,BufferedImage.TYPE_4BYTE_ABGR);
		if (mainImage==null) {
			System.out.println("error reading as png-image");
			return;
		}
		System.out.println("ok read image");

		
		//
		// convert
		//
		byte[] pixels = ((DataBufferByte) mainImage.getRaster().getDataBuffer()).getData();
		final int dx = mainImage.getWidth();
		final int dy = mainImage.getHeight();
		
		System.out.println("Dimensions: " + dx + " x " + dy);
		
		// 8192 x 4096 passes and 6000 x 6000 warns; processing continues either way.
		if (dx%4096!=0 || dy%4096!=0) {
			System.out.println("warning, unusual dimensions of the splat map!");
		}
		
		// In TYPE_4BYTE_ABGR each pixel's bytes run alpha, blue, green, red, so these offsets
		// address alpha, blue, green and red in that order.
		final int r = 0;
		final int g = 1; 
		final int b = 2;
		final int a = 3; 
		
		int pixGravel = 0;
		int pixAsphalt = 0;
		
		
		int i=0; while (i<pixels.length) {
		
			int editMode = 0; 
			
			int vg = ((int)pixels[i + g]) & 0xFF;
			int vb = ((int)pixels[i + b]) & 0xFF;
			int va = ((int)pixels[i + a]) & 0xFF;
			
			// Low blue, high green and low red mark gravel; otherwise low blue, moderate green and
			// high red mark asphalt. Red 255, green 0, blue 0 fails the first test on green and
			// matches the second.
			if (vg<100 && vb>200  && va<150) {
				editMode = 1;
				pixGravel+=1;				
			} else {
				if (vg<100 && vb<150  && va>200) {
					editMode = 2;
					pixAsphalt+=1;				
				}
			}
			
			int outR = 0; 
			int outG = 0; 
			int outB = 0; 
			int outA = 0; 
			
			// Offset 0 is alpha, so debug makes every pixel half opaque, while normal output
			// leaves alpha at zero.
			if (isDebug) {
				outR = 128;
			}
			
			// Gravel is written as full green at offset 2 and asphalt as full red at offset 3;
			// unmatched pixels stay all zero.
			if (editMode==1) {
				outB = 255; // gravel
			} else {
				if (editMode==2) {
					outA = 255; // asphalt
				} 
			}
			
			pixels[i+r] = (byte) outR;
			pixels[i+g] = (byte) outG;
			pixels[i+b] = (byte) outB;			
			pixels[i+a] = (byte) outA;
			i+=4;
		} 
		
		System.out.println("cleaned pixels");
		System.out.println("PIXELS asphalt: " + pixAsphalt + "  gravel: " + pixGravel);
		
		//
		// save png
		//
		try {
			// A failed write only prints the stack trace.
			ImageIO.write(mainImage, "png", new File(outFilename));
			System.out.println("ok, png written to " + outFilename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (isDebug) {
			System.out.println("WARNING, debug image, dont use ingame!");
		}
	}

	/**
	 * Returns null if the file cannot be read or ImageIO has no reader for it.
	 */
	private static BufferedImage readImage(String imgFile, int type) {
		try {
			final BufferedImage image_orig = ImageIO.read(new File(imgFile));
			if (image_orig == null) {
				return null;
			}
			if (image_orig.getType() == BufferedImage.TYPE_4BYTE_ABGR) {
				return image_orig;
			}
			
			System.out.println(imgFile + " is " + image_orig.getType() + ", copy type " + image_orig.getType() + " -> " + BufferedImage.TYPE_4BYTE_ABGR);
			// Other types are drawn onto a blank ABGR image of equal size, converting the layout.
			BufferedImage copy = new BufferedImage(image_orig.getWidth(), image_orig.getHeight(),BufferedImage.TYPE_4BYTE_ABGR);
			Graphics g = copy.getGraphics();
			g.drawImage(image_orig, 0, 0, null);
			return copy;
				} catch (IOException e) {		
			System.out.println(imgFile + " : Image could not be read " + e.getMessage());
		}
		return null;		
	}

	
}
