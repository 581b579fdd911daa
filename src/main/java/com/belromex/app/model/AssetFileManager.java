/*
 * Parses an asset text file of region rows into a map from code to region, caches it per file
 * name, and turns a region code into its full name by walking parent codes up to the top level.
 * getAddressData only warms the cache. readFilePlus loads on demand, so if the cache is still cold
 * it reads the file on the calling thread. loadFile is synchronized, so once one load has
 * succeeded no caller parses the same file again. A failed load is not cached and is retried on
 * the next call.
 */
package com.belromex.app.model;

import android.content.Context;
import android.text.TextUtils;

import com.belromex.app.ui.utils.UIUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取 assets 下随应用发布的数据文件. 地址数据在 assets/address_type.txt, 每行一个地区:
 * "地区编码,上级编码,名称", 上级编码 0 表示顶级 (省/直辖市); 空行和 # 开头的行忽略.
 * 数据读一次后留在内存里.
 */
public class AssetFileManager {
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static AssetFileManager mAssetFileManager = new AssetFileManager();//单例

    public static AssetFileManager getInstance() {
        return mAssetFileManager;
    }

    private AssetFileManager() {
    }

    /**
     * 地址数据文件名 (不带扩展名)
     */
    public static final String ADDRESS_TYPE = "address_type";
    private static final String FILE_SUFFIX = ".txt";
    /**
     * 上级编码为它时是顶级地区
     */
    private static final String ROOT_CODE = "0";
    /**
     * 地区层级的上限, 防止数据里的环
     */
    private static final int MAX_LEVEL = 10;

    /**
     * 文件名 -> (地区编码 -> 地区)
     */
    private final Map<String, Map<String, Region>> mFileDataMap = new HashMap<>();

    /**
     * 读取地址数据, 在子线程中调用
     */
    public void getAddressData(Context context) {
        loadFile(context, ADDRESS_TYPE);
    }

    /**
     * 把地区编码转成从顶级开始的完整地区名, 例如 "440305" 得到 "广东省深圳市南山区".
     * 编码为空或数据里没有时返回 "".
     *
     * @param code     地区编码
     * @param fileName assets 下的数据文件名 (不带扩展名), 如 ADDRESS_TYPE
     */
    public String readFilePlus(String code, String fileName) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        // Loads the file or reuses the cached map; if the asset cannot be read this is an empty or
        // partial map, and lookups then give "" or a shortened name.
        Map<String, Region> regionMap = loadFile(UIUtils.getContext(), fileName);
        StringBuilder fullName = new StringBuilder();
        // Trimmed to match the keys, which were trimmed on load, so " 440305 " finds the same
        // region.
        Region region = regionMap.get(code.trim());
        int level = 0;
        // Example with rows "44,0,广东省", "4403,44,深圳市", "440305,4403,南山区": 440305 prepends 南山区,
        // then 4403 prepends 深圳市, then 44 prepends 广东省, and its parent "0" stops the walk.
        // MAX_LEVEL caps the loop at ten names if parent codes form a cycle.
        while (region != null && level < MAX_LEVEL) {
            fullName.insert(0, region.name);
            // A parent code missing from the map also ends the walk, so the name then starts at
            // the highest region that was found.
            region = ROOT_CODE.equals(region.parentCode) ? null : regionMap.get(region.parentCode);
            level++;
        }
        return fullName.toString();
    }

    /**
     * 读过的文件直接返回内存里的数据; 读不到时是空表 (下次再试)
     */
    private synchronized Map<String, Region> loadFile(Context context, String fileName) {
        // A cache hit skips the file entirely, so changes to the asset are not seen until the
        // process restarts.
        Map<String, Region> regionMap = mFileDataMap.get(fileName);
        if (regionMap != null) {
            return regionMap;
        }
        regionMap = new HashMap<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(fileName + FILE_SUFFIX), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // Fields after the third are ignored, and a name containing a comma is cut at that
                // comma; rows with fewer than three fields are skipped.
                String[] parts = line.split(",");
                if (parts.length < 3) {
                    continue;
                }
                Region region = new Region();
                region.parentCode = parts[1].trim();
                region.name = parts[2].trim();
                // A code that appears twice keeps the row read last.
                regionMap.put(parts[0].trim(), region);
            }
            // Stored only after the whole file was read; on an IOException this is skipped, so the
            // partial map is returned but not cached.
            mFileDataMap.put(fileName, regionMap);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return regionMap;
    }

    /**
     * 一个地区
     */
    private static class Region {
        String parentCode;
        String name;
    }
}
