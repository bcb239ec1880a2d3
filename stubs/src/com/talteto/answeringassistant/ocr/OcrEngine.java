// 本机替身（stand-in）：代替 Predictor 之下的端上原生 OCR 引擎（native 库，本机拿不到），只在本机 JVM 上运行。
// 把图片写成 PPM 临时文件，交给 Debian 的 tesseract-ocr（tesseract-ocr-chi-sim，简体中文）识别，
// 解析它的 TSV 输出，按行返回文字、得分（行内各词置信度的均值 / 100）和位置。
package com.talteto.answeringassistant.ocr;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OcrEngine {
    private static final String TAG = "OcrEngine";

    /** 识别出的一行：文字、得分 0..1、在输入图片中的左上角 */
    public static class Line {
        public String text = "";
        public float score;
        public final int left;
        public final int top;
        private int words;

        Line(int left, int top) {
            this.left = left;
            this.top = top;
        }

        void add(String word, float conf) {
            // 中文词直接相连；两个英文或数字词之间留一个空格
            if (!text.isEmpty() && isAlnum(text.charAt(text.length() - 1)) && isAlnum(word.charAt(0))) {
                text += " ";
            }
            text += word;
            score = (score * words + conf / 100f) / (words + 1);
            words++;
        }

        private static boolean isAlnum(char c) {
            return c < 128 && Character.isLetterOrDigit(c);
        }
    }

    private final String language;
    private final String dataDir;
    private final int threads;

    /**
     * @param language tesseract 的语言数据（模型），如 chi_sim
     * @param dataDir  语言数据所在目录，空串用 tesseract 自带的目录
     */
    public OcrEngine(String language, String dataDir, int threads) {
        this.language = language;
        this.dataDir = dataDir;
        this.threads = threads;
    }

    /** tesseract 能运行且装有所需语言时返回 true */
    public boolean load() {
        try {
            List<String> langs = Arrays.asList(exec(command("--list-langs")).split("\\s+"));
            return langs.contains(language);
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "tesseract not available", e);
            return false;
        }
    }

    /** 识别图片，返回各行（TSV 中的顺序）；出错时返回空表 */
    public List<Line> run(Bitmap bitmap) {
        List<Line> lines = new ArrayList<>();
        File file = null;
        try {
            file = File.createTempFile("ocr", ".ppm");
            writePpm(bitmap, file);
            String tsv = exec(command(file.getPath(), "stdout", "-l", language, "--psm", "6", "tsv"));
            Line line = null;
            // 列：level page block par line word left top width height conf text；4 为行，5 为词
            for (String row : tsv.split("\n")) {
                String[] c = row.split("\t", -1);
                if (c.length < 12) {
                    continue;
                }
                if ("4".equals(c[0])) {
                    line = new Line(Integer.parseInt(c[6]), Integer.parseInt(c[7]));
                    lines.add(line);
                } else if ("5".equals(c[0]) && line != null && !c[11].trim().isEmpty()) {
                    line.add(c[11].trim(), Float.parseFloat(c[10]));
                }
            }
            lines.removeIf(l -> l.text.isEmpty());
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "tesseract failed", e);
        } finally {
            if (file != null) {
                file.delete();
            }
        }
        return lines;
    }

    private List<String> command(String... args) {
        List<String> cmd = new ArrayList<>();
        cmd.add("tesseract");
        if (!dataDir.isEmpty()) {
            cmd.add("--tessdata-dir");
            cmd.add(dataDir);
        }
        cmd.addAll(Arrays.asList(args));
        return cmd;
    }

    private String exec(List<String> cmd) throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD);
        builder.environment().put("OMP_THREAD_LIMIT", String.valueOf(threads));
        Process process = builder.start();
        byte[] out = process.getInputStream().readAllBytes();
        int code = process.waitFor();
        if (code != 0) {
            throw new IOException("tesseract exit " + code + ": " + cmd);
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    /** 写成二进制 PPM（P6），透明部分按白底合成 */
    private static void writePpm(Bitmap bitmap, File file) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >>> 24;
            for (int k = 0; k < 3; k++) {
                int value = (pixels[i] >> (16 - 8 * k)) & 0xff;
                rgb[i * 3 + k] = (byte) ((value * alpha + 255 * (255 - alpha)) / 255);
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(("P6\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII));
            out.write(rgb);
        }
    }
}
