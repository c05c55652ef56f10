/*
 * Maps a carousel page number to its image, header, body and indicator resource ids through a
 * private enum. The constructor looks up the enum constant once, and each getter reads a field
 * from it. A number with no page gives ERROR, whose ids are all 0.
 */
package app.ui.carousel;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.FeatureFlags;

public class CarouselPageInfo {

    private CarouselPage carouselPage;

    public CarouselPageInfo(int pageNumber) {
        carouselPage = CarouselPage.forPageNum(pageNumber);
    }

    public int getBodyId() {
        return carouselPage.bodyId;
    }

    public int getHeaderId() {
        return carouselPage.headerId;
    }

    public int getImageId() {
        return carouselPage.imageId;
    }

    public int getIndicatorId() {
        return carouselPage.indicatorId;
    }

    /**
     * Returns the enum's number, not the one passed in: new CarouselPageInfo(7).getPageNum() gives
     * "-1".
     */
    public String getPageNum() {
        return String.valueOf(carouselPage.pageNum);
    }

    /* Private */
    private enum CarouselPage {

        ERROR(-1, 0, 0, 0, 0),

        /**
         * The toll-free flag is read once, when the enum class is initialized, so the texts chosen
         * then stay fixed for the process even if the flag changes later.
         */
        PAGE_0(0,
                R.drawable.carousel1_image_timeline,
                FeatureFlags.getInstance().tollFreeIAPEnabled() ? R.string.carousel_header_text_tf : R.string.carousel_header_text_0,
                FeatureFlags.getInstance().tollFreeIAPEnabled() ? R.string.carousel_body_text_tf : R.string.carousel_body_text_0,
                R.drawable.carousel_indicator_1),

        PAGE_1(1,
                R.drawable.carousel2_image_voicemail,
                R.string.carousel_header_text_1,
                R.string.carousel_body_text_1,
                R.drawable.carousel_indicator_2),

        PAGE_2(2,
                R.drawable.carousel3_image_settings,
                R.string.carousel_header_text_2,
                R.string.carousel_body_text_2,
                R.drawable.carousel_indicator_3),

        PAGE_3(3,
                R.drawable.carousel4_image_call,
                R.string.carousel_header_text_3,
                R.string.carousel_body_text_3,
                R.drawable.carousel_indicator_4);

        private int pageNum;
        private int imageId;
        private int headerId;
        private int bodyId;
        private int indicatorId;

        /**
         * Arguments come in the order page number, image, header, body, indicator, and the
         * constants above follow it.
         */
        private CarouselPage(int pageNum, int imageId, int headerId, int bodyId, int indicatorId) {

            this.pageNum = pageNum;
            this.imageId = imageId;
            this.headerId = headerId;
            this.bodyId = bodyId;
            this.indicatorId = indicatorId;
        }

        /**
         * Linear search over all constants; -1 also matches ERROR directly.
         */
        public static CarouselPage forPageNum(int pageNum) {

            for (CarouselPage carouselPage : CarouselPage.values()) {
                if (carouselPage.pageNum == pageNum) {
                    return carouselPage;
                }
            }

            return CarouselPage.ERROR;
        }
    }
}
