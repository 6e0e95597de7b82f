// Stand-in for the GalleryFinal library, written for this app. The edit, crop, rotate and preview
// flags are only kept: the stand-in does not edit, crop, rotate or preview.
package cn.finalteam.galleryfinal;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class FunctionConfig {
    boolean enableEdit, enableCrop, enableCamera, enablePreview, enableRotate, multiSelect;
    int maxSize; // when multiSelect; <= 0 means no limit
    final List<PhotoInfo> selected = new ArrayList<>();

    private FunctionConfig() {
    }

    public static class Builder {
        private final FunctionConfig c = new FunctionConfig();

        public Builder setEnableEdit(boolean enable) {
            c.enableEdit = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            c.enableCrop = enable;
            return this;
        }

        public Builder setEnableCamera(boolean enable) {
            c.enableCamera = enable;
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            c.enablePreview = enable;
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            c.enableRotate = enable;
            return this;
        }

        public Builder setMultiSelect(boolean multi) {
            c.multiSelect = multi;
            return this;
        }

        public Builder setSelected(List<PhotoInfo> selected) {
            c.selected.clear();
            if (selected != null) {
                c.selected.addAll(selected);
            }
            return this;
        }

        public Builder setMaxSize(int max) {
            c.maxSize = max;
            return this;
        }

        public FunctionConfig build() {
            return c;
        }
    }
}
