package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// Resource store: one file per resource at /<archive>/<decimal id> on the class path.
// Loaded resources (Image or byte[]) are kept in resources, keyed by (group, id) in keys.
final class ImageRegistry
{
	/**
	 * resources and keys are parallel: one index holds a resource and its {group, id}, and unload
	 * removes both.
	 */
	public static Vector	resources	=	new Vector();
	private static Vector	keys		=	new Vector();
	private static Vector	queue		=	new Vector();
	public static boolean	loading		=	false;
	private static String	archive		=	"";

	// position of (group, id) in resources, or -1 when not loaded
	public static int indexOf(int group, int id)
	{
		for (int i = 0; i < keys.size(); ++i)
		{
			int[] key = (int[]) keys.elementAt(i);
			if (key[0] == group && key[1] == id)
				return i;
		}
		return -1;
	}

	public static void unload(int group, int id)
	{
		int i = indexOf(group, id);
		if (i == -1)
			return;
		keys.removeElementAt(i);
		resources.removeElementAt(i);
	}

	// replaces the queue with every row of the groups that is not loaded yet
	public static void loadGroups(int[] groups)
	{
		queue.removeAllElements();
		for (int g = 0; g < groups.length; ++g)
		{
			int[][] rows = CommandHandler.resourceTable[groups[g]];
			for (int i = 0; i < rows.length; ++i)
			{
				if (indexOf(groups[g], rows[i][1]) == -1)
					queue.addElement(new int[] { groups[g], rows[i][0], rows[i][1] });
			}
		}
		loading = queue.size() > 0;
	}

	// loads one queued row: kind 0 = PNG as Image, 1 = raw byte[]
	public static void loadNext()
	{
		if (queue.size() > 0)
		{
			int[] row = (int[]) queue.elementAt(0);
			// Removed before loading, so a failing file is dropped instead of being retried on
			// every call.
			queue.removeElementAt(0);
			try
			{
				byte[] data = readFile(CommandHandler.archiveNames[row[0]], row[2]);
				Object item = data;
				// Any kind other than 0 stays a byte[].
				if (row[1] == 0)
					item = Image.createImage(data, 0, data.length);
				keys.addElement(new int[] { row[0], row[2] });
				resources.addElement(item);
			}
			catch (Exception e){}
		}
		loading = queue.size() > 0;
	}

	public static void openArchive(String name)
	{
		archive = name;
	}

	public static byte[] read(int id) throws IOException
	{
		return readFile(archive, id);
	}

	public static Image readImage(int id) throws IOException
	{
		byte[] data = read(id);
		return Image.createImage(data, 0, data.length);
	}

	// short n, then n x (short x, short y, short w, short h)
	public static int[][] decode(byte[] data)
	{
		int[][] rows = new int[0][];
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// Truncated data is swallowed: the rows stay allocated and missing values stay 0.
			rows = new int[in.readShort()][4];
			for (int i = 0; i < rows.length; ++i)
				for (int j = 0; j < 4; ++j)
					rows[i][j] = in.readShort();
		}
		catch (IOException e){}
		return rows;
	}

	// one string per line; the two characters \n inside a line stand for a newline
	public static String[] readStrings(String archiveName, int id, String enc) throws IOException
	{
		String text = new String(readFile(archiveName, id), enc);
		Vector lines = new Vector();
		int start = 0;
		// <= makes a trailing newline give a final empty string; empty text gives one empty
		// string.
		while (start <= text.length())
		{
			int end = text.indexOf('\n', start);
			if (end == -1)
				end = text.length();
			StringBuffer line = new StringBuffer();
			for (int i = start; i < end; ++i)
			{
				char c = text.charAt(i);
				if (c == '\\' && i + 1 < end && text.charAt(i + 1) == 'n')
				{
					line.append('\n');
					++i;
				}
				else if (c != '\r')
					line.append(c);
			}
			lines.addElement(line.toString());
			start = end + 1;
		}
		String[] strings = new String[lines.size()];
		lines.copyInto(strings);
		return strings;
	}

	private static byte[] readFile(String archiveName, int id) throws IOException
	{
		// Archive "a" and id 12 read "/a/12"; a missing file throws IOException naming that path.
		InputStream in = ImageRegistry.class.getResourceAsStream("/" + archiveName + "/" + id);
		if (in == null)
			throw new IOException(archiveName + "/" + id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
