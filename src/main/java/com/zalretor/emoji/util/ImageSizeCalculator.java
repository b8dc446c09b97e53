/*
 * Scales an emoji image so that its longer side is at most 140 and its shorter side at least 48,
 * keeping the aspect ratio with integer division until a bound clips it.
 */
package com.zalretor.emoji.util;

import com.zalretor.emoji.data.ImageSize;

/**
 * 描述: 计算Emoji的图片大小
 * <p>
 */
public class ImageSizeCalculator {
    
    public static ImageSize computeSize(int originWidth, int originHeight) {
        ImageSize imageSize = new ImageSize();
        // The wider side sets the base; a square image takes the height branch.
        if (originWidth > originHeight) { //宽基准
            // For example, 280x70 first becomes 140x35. Because the original height 70 is not
            // under 48, the result stays 140x35.
            if (originWidth >= 140) {
                imageSize.setWidth(140);
                imageSize.setHeight(originHeight * 140 / originWidth);
            } else {
                imageSize.setWidth(originWidth);
                imageSize.setHeight(originHeight);
            }
            // The minimum step recomputes from the original size and caps the width at 140. For
            // example, 280x40 becomes height 48, width 280*48/40 = 336, capped to 140, giving
            // 140x48.
            if (originHeight < 48) {
                imageSize.setHeight(48);
                int width = originWidth * 48 / originHeight;
                if (width > 140) {
                    imageSize.setWidth(140);
                } else {
                    imageSize.setWidth(width);
                }
            }
        } else { //高基准
            // For example, 50x200 becomes height 140 and width 50*140/200 = 35. Since 50 is not
            // under 48, the result stays 35x140.
            if (originHeight >= 140) {
                imageSize.setHeight(140);
                imageSize.setWidth(originWidth * 140 / originHeight);
            } else {
                imageSize.setHeight(originHeight);
                imageSize.setWidth(originWidth);
            }
            // For example, 30x200 becomes width 48 and height 200*48/30 = 320, capped to 140,
            // giving 48x140.
            if (originWidth < 48) {
                imageSize.setWidth(48);
                int height = originHeight * 48 / originWidth;
                if (height > 140) {
                    imageSize.setHeight(140);
                } else {
                    imageSize.setHeight(height);
                }
            }
        }

        return imageSize;
    }
}
