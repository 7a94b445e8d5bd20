/*
 * Describes one download: its save path, total size, expected MD5 and the byte blocks it is split
 * into. It keeps that state in a serialized "<path>.info" file so an interrupted download can
 * resume. Construction first tries to load that file and reuses its blocks when the MD5 allows;
 * otherwise it splits the size evenly into fresh blocks. Workers advance each block's finished
 * offset in place, getProgress and isComplete read those offsets, and saveInfo writes the whole
 * object back.
 */
package com.syridex.download;

import com.syridex.base.log.AppLogger;
import com.syridex.base.util.IoUtils;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;

/**
 * 下载文件的信息 对应一个下载任务
 * 包含:
 * 保存的地址,
 * 当前文件加载信息的详细位置地址,
 * 分段下载信息
 */
public class DownloadInfo implements Serializable {
    private static final long serialVersionUID = -6130816328272636648L;

    // 下载文件的保存路径
    String url;
    // 将要下载的文件块
    int blockCount;
    // 要下载的文件总大小
    long totalSize;
    // 当前下载信息的保存路径
    String infoPath;
    // 已经下载的文件的MD5码，用于确保文件的完整性
    String md5;
    // 将所有的下载文件的信息写到文件中，这样在程序中断之后可以继续下载
    DownloadBlock[] blocks;

    @Override
    public String toString() {
        return "DownloadedMessage{" +
                "file_url='" + url + '\'' +
                ", count=" + blockCount +
                ", total=" + totalSize +
                ", path='" + infoPath + '\'' +
                ", md5='" + md5 + '\'' +
                ", mDownloadedInfos=" + Arrays.toString(blocks) +
                '}';
    }

    /**
     * 下载时设置的信息
     *
     * @param url
     * @param fileLength
     * @param md5
     */
    public DownloadInfo(String url, long fileLength, String md5) {
        // DownloadManager uses only this constructor, so its downloads are one block spanning the
        // whole file.
        this(url, 1, fileLength, md5);
    }

    /**
     * 下载时设置的信息
     *
     * @param url
     * @param count      下载文件的段数
     * @param fileLength
     * @param md5
     */
    public DownloadInfo(String url, int count, long fileLength, String md5) {
        this.url = url;
        this.blockCount = count;
        this.totalSize = fileLength;
        this.md5 = md5;
        // Must run after the fields above are set, since loadInfo reads url, md5, blockCount and
        // totalSize.
        loadInfo();
    }

    /**
     * 获取已下载的信息
     */
    private void loadInfo() {
        infoPath = url + ".info";
        File infoFile = new File(infoPath);
        // 文件已经被下载过
        if (infoFile.exists() && infoFile.length() > 0) {
            DownloadInfo saved = (DownloadInfo) IoUtils.readObject(infoPath);
            // A null read or a different expected MD5 discards the saved state; with no expected
            // MD5 the saved blocks are reused as they are.
            if (saved == null || (md5 != null && !md5.equals(saved.md5))) {
                splitBlocks();
                infoFile.delete();
            } else {
                AppLogger.debug("has downloaded part");
                // Only the blocks are taken from the saved object; the url, sizes and md5 stay as
                // passed to the constructor.
                blocks = saved.blocks;
            }
        } else { //重新设定信息
            splitBlocks();
        }
    }


    /**
     * 将文件分段
     */
    private void splitBlocks() {
        blocks = new DownloadBlock[blockCount];
        //平均分配下载任务。
        long startPos = 0;
        long endPos = 0;
        // Example: totalSize 10 and blockCount 3 give block 3 and the blocks [0,3], [3,6] and
        // [6,9]. Each block's end is the next block's start, and the last block ends at totalSize
        // - 1. With blockCount 1 the loop is skipped and the one block is [0, totalSize - 1].
        // blockCount must be at least 1, since it is both the divisor and the array size.
        long block = totalSize / blockCount;
        for (int i = 0; i < blockCount - 1; i++) {
            endPos = (i + 1) * block;
            blocks[i] = new DownloadBlock(startPos, endPos);
            startPos = endPos;
        }
        blocks[blockCount - 1] = new DownloadBlock(startPos, totalSize - 1);
    }


    /**
     * 将文件信息保存到文件中
     */
    public synchronized void saveInfo() {
        // Synchronized so concurrent saves of the same info run one at a time; the blocks written
        // are the live ones that workers are advancing.
        IoUtils.writeObject(this, infoPath);
    }

    /**
     * 删除本地保存的信息
     */
    public boolean deleteInfo() {
        File infoFile = new File(infoPath);
        // Returns false when the file is absent or could not be deleted.
        return infoFile.delete();
    }

    /**
     * 根据每个文件块的下载状态求得已经下载的比例
     *
     * @return 已经下载的比例
     */
    public float getProgress() {
        long finished = 0;
        for (int i = 0; i < blockCount; i++) {
            // finished - start counts the bytes fetched in a block; a done block contributes end -
            // start + 1.
            finished += blocks[i].finished - blocks[i].start;
        }
        // Example: totalSize 1000 in one block [0,999] with finished at 250 gives 0.25. A zero
        // totalSize gives 0f / 0, which is NaN.
        return finished * 1.f / totalSize;
    }

    /**
     * 当所有的文件分块都下载完成之后，整个文件的下载才算完成
     *
     * @return
     */
    public boolean isComplete() {
        boolean complete = true;
        for (int i = 0; i < blockCount; i++) {
            // end is inclusive, so a block is done once finished has passed it.
            if (blocks[i].finished <= blocks[i].end) {
                complete = false;
                break;
            }
        }
        return complete;
    }


    /**
     * 将整个文件分割成几个块来进行下载，
     * 保存当前文件的下载信息
     */
    public static class DownloadBlock implements Serializable {
        private static final long serialVersionUID = -7744000511272319111L;

        // 当前下载块的起始位置
        long start;
        // 当前下载块已经下载的
        long finished;
        // 当前下载块的终止位置
        long end;

        @Override
        public String toString() {
            return "DownloadedInfo{" +
                    "start=" + start +
                    ", finished=" + finished +
                    ", end=" + end +
                    '}';
        }

        public DownloadBlock(long start, long end) {
            this.start = start;
            // A new block starts with nothing fetched; finished advances from start to end + 1.
            this.finished = start;
            this.end = end;
        }

        /**
         * Sets the finished offset directly instead of starting it at start.
         */
        public DownloadBlock(long start, long finished, long end) {
            this.start = start;
            this.finished = finished;
            this.end = end;
        }
    }

}
