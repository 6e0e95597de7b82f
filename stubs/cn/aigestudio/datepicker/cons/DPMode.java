package cn.aigestudio.datepicker.cons;

/** Stand-in for the DatePicker library's DPMode (not served by any registry): only single-date picking. */
public enum DPMode {
    SINGLE
}
