/*
 * Checks FileManager on two fronts: unZipFile must reject zip entries whose paths leave the target
 * folder, and the data loaded after App.start must be sorted and pruned as the test names state.
 * The last two tests read FileManager's static maps and getSearch2 after starting the app.
 */
package com.brariro.utils;

import com.brariro.App;
import com.brariro.api.model.Category;
import com.brariro.api.model.Insect;
import com.brariro.api.model.Search2Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules of the unpacked data that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

	@Test
	public void unZipFileRefusesEntriesOutsideTheFolder() throws Exception {
		File root = Files.createTempDirectory("unzip").toFile();
		File folder = new File(root, "dir");
		folder.mkdir();
		// Each path climbs out of the folder with ../, the last as a folder entry. For example,
		// folder root/dir plus ../evil.txt resolves to root/evil.txt.
		for (String evil : new String[] { "../evil.txt", "../dir2/evil.txt", "../evil/" }) {
			// The same zip file is rewritten on every pass, holding a normal entry first and the
			// escaping entry, with no data, second.
			File zip = new File(root, "package.zip");
			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
				out.putNextEntry(new ZipEntry("zipDir/inside.txt"));
				out.write('x');
				out.putNextEntry(new ZipEntry(evil));
			}
			try {
				// unZipFile must throw IOException. By then the normal entry has already been
				// unpacked, and nothing exists at the escaping path.
				FileManager.unZipFile(zip, folder.getPath());
				fail(evil);
			} catch (IOException expected) {
				assertTrue(new File(folder, "zipDir/inside.txt").isFile());
				assertFalse(evil, new File(folder, evil).exists());
			}
		}
	}

	/**
	 * Maps a mix of models to their ids, taking value for a Search2Model; any other type fails the
	 * cast.
	 */
	private static List<String> ids(Iterable<?> models) {
		List<String> ids = new ArrayList<>();
		for (Object model : models) {
			ids.add(model instanceof Insect ? ((Insect) model).id
					: model instanceof Category ? ((Category) model).id : ((Search2Model) model).value);
		}
		return ids;
	}

	@Test
	public void initSortsAndDropsUnmatchedInsectIdsEmptySubCategoriesAndEmptyCategories() throws Exception {
		App.start();
		// Categories come in sorted order, c2 before c1. The second value list is c1's
		// sub-categories, s12 before s11, and s12 holds only insect i3.
		assertEquals("[c2, c1]", ids(FileManager.topSubMap.keySet()).toString());
		List<Category> coleoptera = new ArrayList<>(FileManager.topSubMap.values()).get(1);
		assertEquals("[s12, s11]", ids(coleoptera).toString());
		assertEquals("[i3]", ids(FileManager.subInsectMap.get(coleoptera.get(0))).toString());
	}

	@Test
	public void getSearch2GivesTheCategoryFeaturesBySort() throws Exception {
		App.start();
		List<Search2Model> features = FileManager.getSearch2();
		// All four features come in sort order, and each has the category-feature type.
		assertEquals("[f2, f1, f4, f3]", ids(features).toString());
		for (Search2Model feature : features) {
			assertEquals("kc_category_feature", feature.type);
		}
	}
}
