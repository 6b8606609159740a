/*
 * Turns a camera bitmap or an album image path into an image file on disk, described by a
 * PsResult, through RxJava Observables that callers chain and subscribe to. Camera bitmaps go
 * processBitmap, compressAndSave, then verifyImageBounds. Album paths are first screened by
 * checkNeedCompress; when too large they go through createUriFunction and decodeAlbumImage, then
 * compressAndSave and verifyImageBounds. Downscaling has two stages. calculateSampleSize picks a
 * whole-number sample size from the bounds, and getFullScale trims what sampling leaves. Both aim
 * at a 1080 long side, or a 720 width when the integer height/width quotient is 2 or more. The
 * static loggingEnabled flag gates most timing logs.
 */
package com.ixsatra.search.logic.fun;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;

import com.ixsatra.search.SearchSdk;
import com.ixsatra.search.base.kLog.api.KLog;
import com.ixsatra.search.logic.PsResult;
import com.ixsatra.search.utils.BitmapUtil;
import com.ixsatra.search.utils.FileUtil;
import com.ixsatra.search.utils.ImageFileUtils;
import com.ixsatra.search.utils.ImageUtils;
import com.ixsatra.search.utils.TppPsException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.InputStream;

/**
 * 拍照搜索逻辑处理类
 */
public class PhotoSearchHelper {
    /**
     * Gates the timing debug logs only; the sample-size log and the error logs are written
     * regardless of this flag.
     */
    private static boolean loggingEnabled = true;

    /**
     * Reads only the header of the saved file and requires positive width and height; otherwise it
     * deletes the file and fails the stream with TppPsException, so later steps never receive a
     * file that cannot be decoded. The check uses the captured psResult, which is the same object
     * as the emitted value.
     */
    public static Observable<PsResult> verifyImageBounds(final PsResult psResult) {
        return Observable.just(psResult).map(source -> {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(psResult.getSaveFile().getAbsolutePath(), opts);
            if (opts.outWidth > 0 && opts.outHeight > 0) {
                return psResult;
            } else {
                FileUtil.deleteFileByPath(psResult.getSaveFile().getAbsolutePath());
                throw new TppPsException("bitmap save image  error : " + "isFromAlum" + true
                        + " file:" + psResult.getSaveFile().getAbsolutePath());
            }
        });
    }

    /**
     * Builds a mapper from a path to a Uri made by FileUtil; where it is used, the mapper's input
     * and the captured path are the same album path.
     */
    public static Function<String, Uri> createUriFunction(String path) {
        return data -> {
            Uri uri = FileUtil.getUriForPath(SearchSdk.getInstance().getContext(), data);
            // When no Uri can be made for the path, the file is copied to a new image path from
            // ImageFileUtils and the Uri is made for the copy. RxJava 2 rejects a null returned
            // from map, so a second null ends the stream with an error.
            if (null == uri) {
                File inFile = new File(path);
                File outFile = new File(ImageFileUtils.createImageFilePath(SearchSdk.getInstance().getContext()));
                FileUtil.copyFile(inFile, outFile);
                uri = FileUtil.getUriForPath(SearchSdk.getInstance().getContext(), outFile.getPath());
            }
            return uri;
        };
    }

    public static Observable<PsResult> processBitmap(final Bitmap srcBitmap) {
        return Observable.just(srcBitmap)
                .flatMap(bmp -> {
                    // An empty camera frame fails at once; otherwise the bitmap's own size becomes
                    // the destination size, and the result is flagged as JPEG for saving and
                    // checked by verifyImageBounds.
                    if (ImageUtils.isBitmapEmpty(bmp)) {

                        throw new TppPsException("拍照图片处理失败");
                    }

                    PsResult result = PsResult.create()
                            .setDestSize(bmp.getWidth(), bmp.getHeight())
                            .setIsJpg(true);

                    return compressAndSave(bmp, result);
                })
                .flatMap(PhotoSearchHelper::verifyImageBounds);
    }

    //将相册图片转换成bitmap
    public static Observable<Pair<Bitmap, PsResult>> decodeAlbumImage(String albumPath) {
        // Resolves the path to a Uri, buffers the image bytes, decodes them downsampled,
        // optionally rescales, and for JPEG data applies the EXIF orientation. The Pair carries
        // the bitmap and a PsResult: its origin size is the file's pixel size and its destination
        // size is the final bitmap's.
        return Observable.just(albumPath)
                .map(createUriFunction(albumPath))
                .map(new Function<Uri, Pair<Bitmap, PsResult>>() {
                    @Override
                    public Pair<Bitmap, PsResult> apply(Uri uri) throws Exception {
                        InputStream is = null;
                        // Every timing log below measures from this single start, so each reports
                        // the total elapsed so far, not the time of its own step.
                        long start = System.currentTimeMillis();
                        is = ImageUtils.getInputStreamFromUri(uri);
                        if (loggingEnabled) {
                            KLog.debug("uri to input stream time:" + (System.currentTimeMillis() - start));
                        }
                        if (null == is) {
                            throw new TppPsException("album image to inputStream fail uri:" + uri.getPath());
                        }

                        // One Options object serves both passes. The bounds pass fills outWidth
                        // and outHeight, and RGB_565 applies to the full decode, which stores two
                        // bytes per pixel instead of four.
                        final BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap bmp = null;
                        Pair<Integer, Boolean> sampleInfo = null;
                        int inWidth = 0;
                        int inHeight = 0;

                        // The whole stream is buffered because the bytes are decoded twice and
                        // read again for the JPEG and EXIF checks. A failed read is logged below
                        // like a failed decode, and the stream is still closed.
                        byte[] data = null;
                        try {
                            data = ImageUtils.readStreamToBytes(is);
                            if (loggingEnabled) {
                                KLog.debug("input stream to bytes  time:" + (System.currentTimeMillis() - start));
                            }

                            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                            // Example: 3000x4000 bounds give sample size 3 and needSecondCompress
                            // true, because 4000 % 1080 = 760.
                            sampleInfo = calculateSampleSize(opts);
                            // The original size is saved here, before the full decode with
                            // inSampleSize runs.
                            inWidth = opts.outWidth;
                            inHeight = opts.outHeight;

                            //解码为bitmap
                            KLog.debug("PhotoSearchHelp simpleSize:" + sampleInfo.first + "secondCompress:" + sampleInfo.second);
                            opts.inSampleSize = sampleInfo.first;
                            opts.inJustDecodeBounds = false;
                            bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                        } catch (OutOfMemoryError e) {
                            //内存溢出了
                            opts.inSampleSize *= 2;
                            // A second OutOfMemoryError leaves bmp null, which the null check
                            // after the try reports as a failure.
                            opts.inJustDecodeBounds = false;
                            // After an OutOfMemoryError the full decode is retried once, with the
                            // sample size doubled so the bitmap holds roughly a quarter of the
                            // pixels.
                            try {
                                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                            } catch (OutOfMemoryError retryError) {
                                KLog.error("PhotoSearchHelp retry out of memory error:" + retryError.getMessage());
                            }
                            KLog.error("PhotoSearchHelp out of memory error:" + e.getMessage());
                        } catch (Exception e) {
                            //其他异常
                            e.printStackTrace();
                            KLog.error("PhotoSearchHelp decode bitmap error:" + e.getMessage());
                        } finally {
                            try {
                                // Closing sits in finally so the stream is closed after a read or
                                // decode failure too; errors from close are ignored.
                                is.close();
                            } catch (Exception e) {
                            }
                        }
                        if (loggingEnabled) {
                            KLog.debug("input stream decode to bitmap time:" + (System.currentTimeMillis() - start));
                        }
                        if (null == bmp) {
                            throw new TppPsException("inputStream to bitmap failed");
                        }


                        // Runs only when the sample size did not divide the target evenly. sampleInfo
                        // is null if the bounds pass failed.
                        if (null != sampleInfo && sampleInfo.second) {
                            // The ratio comes from the decoded bitmap, so it only removes what
                            // sampling left. If decoding yields 1500x2000, then 1080/2000 = 0.54
                            // brings the long side to 1080. A ratio of 0, or of 1 or more, leaves
                            // the bitmap unchanged.
                            float ratio = getFullScale(bmp.getWidth(), bmp.getHeight());
                            if (ratio > 0 && ratio < 1) {
                                bmp = ImageUtils.scaleBitmap(bmp, ratio, ratio, true);
                                if (loggingEnabled) {
                                    KLog.debug("bitmap second compress time:" + (System.currentTimeMillis() - start));
                                }
                                if (null == bmp) {
                                    throw new TppPsException("bitmap second compress failed isFullPage:");
                                }
                            }
                        }
                        PsResult out;
                        // Only JPEG data goes on to the EXIF check; other formats are returned
                        // unrotated with isJpg false.
                        if (!ImageUtils.isJpeg(data)) {
                            return Pair.create(bmp,
                                    PsResult.create().setOriginSize(inWidth, inHeight)
                                            .setDestSize(bmp.getWidth(), bmp.getHeight())
                                            .setIsJpg(false));
                        }

                        if (loggingEnabled) {
                            KLog.debug("input stream is jpg  time:" + (System.currentTimeMillis() - start));
                        }
                        // The orientation is read from the same buffered bytes; a value of 0 skips
                        // rotation.
                        final int orientation = ImageUtils.readExifOrientation(data);
                        if (loggingEnabled) {
                            KLog.debug("input stream getOrientation  time:" + (System.currentTimeMillis() - start));
                        }
                        if (0 != orientation) {
                            bmp = ImageUtils.rotateBitmap(bmp, orientation, true);
                            if (loggingEnabled) {
                                KLog.info("bitmap rotate  time:" + (System.currentTimeMillis() - start) + " orientation:" + orientation);
                            }
                            if (null == bmp) {
                                throw new TppPsException("bitmap rotate failed isFullPage:");
                            }
                        }
                        // The destination size is read after scaling and rotation, so it can
                        // differ from the origin size both in scale and in which side is longer.
                        out = PsResult.create()
                                .setOriginSize(inWidth, inHeight)
                                .setDestSize(bmp.getWidth(), bmp.getHeight())
                                .setIsJpg(true);
                        return Pair.create(bmp, out);
                    }
                });
    }

    //获取缩放比
    public static float getFullScale(int width, int height) {
        // Example: 1000x3000 gives 3000/1000 = 3, which counts as tall, so the result is 720/1000
        // = 0.72. For 800x1000 the result is 1080/1000 = 1.08, which the decode step ignores
        // because it is not below 1. A tall image 720 or less wide yields 0.
        float result = 0;
        if (height / width < 2) {
            int len = Math.max(width, height);
            result = 1080f / len;
        } else {
            if (width > 720) {
                result = 720f / width;
            }
        }
        if (loggingEnabled) {
            KLog.debug("getFullScale:" + result);
        }
        return result;
    }


    //计算采样大小
    public static Pair<Integer, Boolean> calculateSampleSize(BitmapFactory.Options option) {

        // Mirrors getFullScale with integer division. The sample size is how many whole times the
        // long side exceeds 1080, or the width exceeds 720 for tall images. The flag marks a
        // remainder that getFullScale must trim after decoding. Example: 1000x3000 is tall, and
        // 1000/720 = 1 remainder 280, so the result is (1, true); a tall image 700 wide gives (1,
        // false).
        int inWidth = option.outWidth;
        int inHeight = option.outHeight;
        int target = 1;
        boolean needSecondCompress = false;
        // Integer quotient, so a 1000x1999 image gives 1 and is sized by its long side, not
        // treated as tall.
        int aspectRatio = inHeight / inWidth;

        if (aspectRatio < 2) {
            int inSize = Math.max(inWidth, inHeight);
            target = inSize / 1080;
            needSecondCompress = (0 != inSize % 1080);
        } else {
            if (inWidth > 720) {
                target = inWidth / 720;
                needSecondCompress = (0 != inWidth % 720);
            }
        }

        // A quotient of 0, as for any image under the limit, is raised to 1. The flag can still be
        // true: 800x1000 gives (1, true), and the later ratio of 1.08 is then not applied.
        return Pair.create(target >= 1 ? target : 1, needSecondCompress);
    }

    //是否需要压缩
    public static Observable<Pair<Boolean, PsResult>> checkNeedCompress(final String imagePath, final int maxSize) {
        // Emits (true, PsResult pointing at the original file) when the long side is at most
        // maxSize and FileUtil reports a size of at most 1024*1024, so the caller can skip
        // re-encoding. Otherwise it emits (false, null), and the caller must decode and save a new
        // file. Origin and destination sizes are equal because the image is not changed.
        return Observable.just(imagePath).flatMap(new Function<String, ObservableSource<Pair<Boolean, PsResult>>>() {
            @Override
            public ObservableSource<Pair<Boolean, PsResult>> apply(String data) throws Exception {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, opts);
                int originWidth = opts.outWidth;
                int originHeight = opts.outHeight;
                opts.inJustDecodeBounds = false;     //解析完图像后，将值设回false，即可以完整的解析整张图像
                float size = FileUtil.getFileSize(data);
                KLog.info("###### max:" + Math.max(originWidth, originHeight) + " size:" + size);
                if (Math.max(originWidth, originHeight) <= maxSize && size <= 1024f * 1024f) {//如果宽和高都小于最大值,并且图片小于1M,则不用压缩了
                    KLog.info("###### 不用压缩");

                    PsResult result = PsResult.create()
                            .setOriginSize(originWidth, originHeight)
                            .setDestSize(originWidth, originHeight)
                            .setSaveFile(new File(imagePath));
                    return Observable.just(Pair.create(true, result));
                } else
                    return Observable.just(Pair.create(false, null));
            }
        });
    }


    //压缩bitmap到文件,并且存储
    public static Observable<PsResult> compressAndSave(final Bitmap bitmap, final PsResult result) {

        // Saves the bitmap through BitmapUtil.saveBitmap, passing the result's isJpg flag, and
        // attaches the file to the given result. A null or empty file fails the stream with
        // TppPsException.
        return Observable.just(bitmap).map(data -> {
            long start = System.currentTimeMillis();
            if (loggingEnabled) {
                KLog.debug("bitmap: width:" + data.getWidth() + " height:" + data.getHeight());
            }
            File saveFile = BitmapUtil.saveBitmap(SearchSdk.getInstance().getContext(), data,
                    result.isJpg(), false, 100
                    , true);
            if (loggingEnabled) {
                KLog.debug("compress bitmap save file  time:" + (System.currentTimeMillis() - start) + " file:" + saveFile);
            }
            if (null != saveFile && saveFile.length() > 0) {
                return result.setSaveFile(saveFile);
            } else {
                throw new TppPsException("compress bitmap save to file failed isFromAlbum:" + true);
            }
        });
    }
}
