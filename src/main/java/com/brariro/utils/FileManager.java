/*
 * Loads the app's content from JSON files unpacked from a zip archive on external storage, and
 * keeps the parsed content in static in-memory caches. unZipFile extracts the archive into the
 * target folder and refuses entries whose resolved path falls outside it. Each getter reads its
 * file once, parses it with Gson or org.json, and returns the cached result on later calls. init
 * warms every cache and links categories to insects, filling subInsectMap and topSubMap, which the
 * search result screen reads. reset empties all caches and both maps, so the next init re-reads
 * the files.
 */
package com.brariro.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brariro.api.BaseModel;
import com.brariro.api.model.Article;
import com.brariro.api.model.Category;
import com.brariro.api.model.Insect;
import com.brariro.api.model.Search2Model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class FileManager {

    /**
     * Every path hangs under the Insect folder at the external storage root, and the JSON files
     * live in its zipDir subfolder.
     */
    public static final String FILE_BASE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Insect";
    public static final String FILE_UNZIPED_DIR = FILE_BASE_DIR+"/zipDir";
    public static final String FILE_INSECT = FILE_UNZIPED_DIR+"/insect.json";
    public static final String FILE_ARTICLE = FILE_UNZIPED_DIR+"/article.json";
    public static final String FILE_CATEGORY = FILE_UNZIPED_DIR+"/category.json";
    public static final String FILE_ABOUT = FILE_UNZIPED_DIR+"/about.json";
    public static final String FILE_SEARCH_1 = FILE_UNZIPED_DIR+"/search.json";
    public static final String FILE_SEARCH_2 = FILE_UNZIPED_DIR+"/dict.json";

    /**
     * An empty list means not loaded yet, so a file that parses to nothing is read again on every
     * call.
     */
    private static ArrayList<Insect> insects = new ArrayList<>();
    private static ArrayList<Category> categories = new ArrayList<>();
    private static ArrayList<Article> articles = new ArrayList<>();
    private static ArrayList<Category> search1 = new ArrayList<>();
    private static String aboutString;
    /**
     * Null means not loaded. Once created, this map stays non-null until reset, even when parsing
     * fails.
     */
    private static HashMap<String, ArrayList<Search2Model>> typeSearchMap;

    public static final String ZIP_NAME = "insect.zip";
    public static final String DEFAULT_ZIP_DATE = "2016-06-04 13:21:51";

    /**
     * Extracts every entry. Directories are created and file contents are copied in 1024-byte
     * chunks through one shared buffer. Returns 0 whenever the loop finishes. Throws IOException
     * on a read or write failure, or on an entry that resolves outside folderPath; in either case
     * the entries already extracted stay on disk.
     */
    public static int unZipFile(File file, String folderPath) throws IOException {
        try (ZipFile zfile = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> zList = zfile.entries();
            ZipEntry ze = null;
            byte[] buf = new byte[1024];
            while (zList.hasMoreElements()) {
                ze = zList.nextElement();
                if (ze.isDirectory()) {
                    String dirPath = folderPath + "/" + ze.getName();
                    // Entry names are re-read as UTF-8 from their ISO-8859-1 bytes
                    String decodedDirPath = new String(dirPath.getBytes("ISO-8859-1"), "UTF-8");
                    File f = new File(decodedDirPath);
                    checkInsideFolder(folderPath, f, ze.getName());
                    // mkdir creates only the last level and its result is not checked. Parent
                    // folders for file entries are created by getRealFileName.
                    f.mkdir();
                    continue;
                }
                // The raw entry name is checked here and the decoded output file next, since
                // re-decoding the name can change the path it resolves to.
                checkInsideFolder(folderPath, new File(folderPath + "/" + ze.getName()), ze.getName());
                File outFile = getRealFileName(folderPath, ze.getName());
                checkInsideFolder(folderPath, outFile, ze.getName());
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));
                     InputStream is = new BufferedInputStream(zfile.getInputStream(ze))) {
                    int readLen = 0;
                    while ((readLen = is.read(buf, 0, 1024)) != -1) {
                        os.write(buf, 0, readLen);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Example: with
     * folderPath /s/zipDir, the entry ../x.json resolves to /s/x.json, which is neither the base
     * nor under /s/zipDir/, so it throws. The trailing separator in the prefix stops a sibling
     * such as /s/zipDir2/x from passing as if it were inside /s/zipDir.
     */
    private static void checkInsideFolder(String folderPath, File target, String entryName) throws IOException {
        String basePath = new File(folderPath).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target folder: " + entryName);
        }
    }

    /**
     * Needs the archive already unzipped. The first four calls only fill their caches, and their
     * results are discarded; categories and insects are the inputs to the two maps built below.
     */
    public static void init() {
        getAbout();
        getArticles();
        getSearch1();
        getSearch2();
        ArrayList<Category> categories = getCategories();
        ArrayList<Insect> insects = getInsects();

        Collections.sort(categories,new Comparator<Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                // Ascending by sort, compared with < and > instead of subtraction so that no
                // difference can overflow.
                return (lhs.sort < rhs.sort ? -1 : (lhs.sort > rhs.sort ? 1 : 0));
            }
        });

        for (Category category : categories) {
            // A category's subChild holds raw parsed maps for its sub-categories, and each
            // sub-category's subChild holds insect id strings. Elements of any other type are
            // skipped.
            if (category.subChild != null && category.subChild.size() != 0) {
                ArrayList<Category> subArray = new ArrayList<>();
                for (Object subObj : category.subChild) {
                    if (subObj instanceof Map<?, ?>) {
                        Map<String, Object> map = (Map<String, Object>)subObj;
                        Category sub = BaseModel.fromMap(map, Category.class);
                        if (sub.subChild != null && sub.subChild.size() != 0) {
                            ArrayList<Insect> insectArray = new ArrayList<>();
                            for (Object theObj : sub.subChild) {
                                if (theObj instanceof String) {
                                    Insect insect = new Insect();
                                    insect.id = (String)theObj;
                                    // The probe Insect carries only the id, and indexOf matches it
                                    // through Insect.equals in a linear scan. Ids with no matching
                                    // insect are dropped.
                                    int index = insects.indexOf(insect);
                                    if (index >= 0) {
                                        insectArray.add(insects.get(index));
                                    }
                                }
                            }

                            // A sub-category is kept only if at least one id resolved. Example:
                            // ids ["7", "9"] with only "7" loaded give a one-insect list, and the
                            // sub-category is kept; if no id resolves, it enters neither map.
                            if (insectArray.size() != 0) {
                                subInsectMap.put(sub, insectArray);
                                subArray.add(sub);
                            }
                        }
                    }
                }
                // A top category enters topSubMap only when at least one of its sub-categories was
                // kept, so readers must handle a missing entry. The sub list is sorted by sort
                // before it is stored, while subInsectMap keeps its insertion order.
                if (subArray.size() != 0) {
                    Collections.sort(subArray, new Comparator<Category>() {
                        @Override
                        public int compare(Category lhs, Category rhs) {
                            return (lhs.sort < rhs.sort ? -1 : (lhs.sort > rhs.sort ? 1 : 0));
                        }
                    });
                    topSubMap.put(category, subArray);
                }
            }

        }

    }

    /**
     * After this call, each getter re-reads its file, and init must run again to refill
     * subInsectMap and topSubMap.
     */
    public static void reset() {
        insects.clear();
        categories.clear();
        articles.clear();
        search1.clear();
        aboutString = null;
        typeSearchMap = null;
        subInsectMap.clear();
        topSubMap.clear();
    }

    /**
     * Splits the entry name on "/", re-decodes every part as UTF-8 from its ISO-8859-1 bytes, and
     * builds the path under baseDir, creating the parent folders. Example: "img/a/b.png" under
     * /s/zipDir creates /s/zipDir/img/a and returns /s/zipDir/img/a/b.png. Both charsets are ones
     * Java always supports, so the catch blocks do not run.
     */
    public static File getRealFileName(String baseDir, String absFileName) {
        String[] dirs = absFileName.split("/");
        File ret = new File(baseDir);
        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                String substr = dirs[i];
                try {
                    substr = new String(substr.getBytes("ISO-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ret = new File(ret, substr);
            }
            if (!ret.exists())
                ret.mkdirs();
            String substr = dirs[dirs.length - 1];
            try {
                substr = new String(substr.getBytes("ISO-8859-1"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ret = new File(ret, substr);
        }
        return ret;
    }

    /**
     * Each line is trimmed and the lines are joined with no breaks before parsing, so whitespace
     * at a line end inside a JSON string is lost. Any exception, including a missing file, is
     * printed and swallowed. The list then stays empty, and the next call tries again.
     */
    public static ArrayList<Insect> getInsects() {
        if (FileManager.insects.size() > 0) {
            return FileManager.insects;
        } else {
            File file = new File(FILE_INSECT);
            try {
                FileInputStream fis = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"), 512);
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line.trim());
                }
                reader.close();
                fis.close();
                Gson gson = new GsonBuilder().create();
                // The TypeToken subclass carries the generic element type, which Gson needs in
                // order to build Insect objects rather than maps.
                ArrayList<Insect> temp = gson.fromJson(sb.toString(), new TypeToken<ArrayList<Insect>>(){}.getType());
                FileManager.insects.addAll(temp);
                // 解析成功
            } catch (Exception e) {
                e.printStackTrace();
                // 解析失败
            }
        }
        return FileManager.insects;
    }

    /**
     * Loads like getInsects, then sorts the cache ascending by sort; the sort runs even when
     * loading failed and the list is empty.
     */
    public static ArrayList<Category> getCategories() {
        if (FileManager.categories.size() > 0) {
            return FileManager.categories;
        } else {
            File file = new File(FILE_CATEGORY);
            try {
                FileInputStream fis = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"), 512);
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line.trim());
                }
                reader.close();
                fis.close();
                Gson gson = new GsonBuilder().create();
                ArrayList<Category> temp = gson.fromJson(sb.toString(), new TypeToken<ArrayList<Category>>(){}.getType());
                FileManager.categories.addAll(temp);
                // 解析成功
            } catch (Exception e) {
                e.printStackTrace();
                // 解析失败
            }
            Collections.sort(FileManager.categories,new Comparator<Category>() {
                @Override
                public int compare(Category lhs, Category rhs) {
                    return (lhs.sort < rhs.sort ? -1 : (lhs.sort > rhs.sort ? 1 : 0));
                }
            });

        }
        return FileManager.categories;
    }

    public static String getAbout() {
        // The cache test is on emptiness, and optString returns "" when "content" is absent, so an
        // about file without content is read again on every call.
        if (!TextUtils.isEmpty(FileManager.aboutString)) {
            return FileManager.aboutString;
        } else {
            File file = new File(FILE_ABOUT);
            try {
                FileInputStream fis = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"), 512);
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line.trim());
                }
                reader.close();
                fis.close();
                JSONObject json = new JSONObject(sb.toString());
                FileManager.aboutString = json.optString("content");

                // 解析成功
            } catch (Exception e) {
                e.printStackTrace();
                // 解析失败
            }
        }
        return FileManager.aboutString;
    }

    public static ArrayList<Article> getArticles() {
        // Same load-once pattern as getInsects, for the article list.
        if (FileManager.articles.size() > 0) {
            return FileManager.articles;
        } else {
            File file = new File(FILE_ARTICLE);
            try {
                FileInputStream fis = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"), 512);
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line.trim());
                }
                reader.close();
                fis.close();
                Gson gson = new GsonBuilder().create();
                ArrayList<Article> temp = gson.fromJson(sb.toString(), new TypeToken<ArrayList<Article>>(){}.getType());
                FileManager.articles.addAll(temp);
                // 解析成功
            } catch (Exception e) {
                e.printStackTrace();
                // 解析失败
            }
        }
        return FileManager.articles;
    }

    public static ArrayList<Category> getSearch1() {
        // Same load-once pattern, for the first search file parsed as categories.
        if (FileManager.search1.size() > 0) {
            return FileManager.search1;
        } else {
            File file = new File(FILE_SEARCH_1);
            try {
                FileInputStream fis = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"), 512);
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line.trim());
                }
                reader.close();
                fis.close();
                Gson gson = new GsonBuilder().create();
                ArrayList<Category> temp = gson.fromJson(sb.toString(), new TypeToken<ArrayList<Category>>(){}.getType());
                FileManager.search1.addAll(temp);
                // 解析成功
            } catch (Exception e) {
                e.printStackTrace();
                // 解析失败
            }
        }
        return FileManager.search1;
    }

    /**
     * Filled only by init and cleared by reset. Insertion order is kept, so topSubMap's keys
     * follow the sorted order of the top categories.
     */
    public static LinkedHashMap<Category, ArrayList<Insect>> subInsectMap = new LinkedHashMap<>();
    public static LinkedHashMap<Category, ArrayList<Category>> topSubMap = new LinkedHashMap<>();

    /**
     * The file is a map from a type key to a map of entries. Each type's entries become
     * Search2Model objects sorted ascending by sort, and types with no entries are left out. Only
     * the list under "kc_category_feature" is returned, or null if that key is absent.
     */
    public static ArrayList<Search2Model> getSearch2() {
        if (typeSearchMap != null) {
            return typeSearchMap.get("kc_category_feature");
        } else {
            // The map is assigned before the file is read, so after a failed read, later calls
            // return null from the empty map without reading the file again until reset.
            typeSearchMap = new HashMap<>();
            Map<String, Map<String, Map<String, Object>>> map = null;
            File file = new File(FILE_SEARCH_2);
            try {
                FileInputStream fis = new FileInputStream(file);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"), 512);
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line.trim());
                }
                reader.close();
                fis.close();
                Gson gson = new GsonBuilder().create();
                map = gson.fromJson(sb.toString(), new TypeToken<Map<String, Map<String, Map<String, Object>>>>(){}.getType());

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (map == null) {
                // Only the call whose read or parse failed returns here.
                return null;
            } else {

                Set<String> keySet = map.keySet();
                for (String key : keySet) {
                    Map<String, Map<String, Object>> valueMaps = map.get(key);
                    Collection<Map<String, Object>> values = valueMaps.values();
                    if (values.size() != 0) {
                        ArrayList<Search2Model> models = new ArrayList<>();
                        for (Map<String, Object> valueMap : values) {
                            Search2Model model = BaseModel.fromMap(valueMap, Search2Model.class);
                            models.add(model);
                        }
                        Collections.sort(models, new Comparator<Search2Model>() {
                            @Override
                            public int compare(Search2Model lhs, Search2Model rhs) {
                                return (lhs.sort < rhs.sort ? -1 : (lhs.sort > rhs.sort ? 1 : 0));
                            }
                        });

                        typeSearchMap.put(key, models);
                    }

                }

                return typeSearchMap.get("kc_category_feature");
            }
        }
    }
}
