package com.velleno.p6slite.view.indexablerv;

/**
 * An item of an IndexableLayout: the text it is indexed by (its first letter picks the section).
 */
public interface IndexableEntity {

    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    /**
     * Receives the upper-case index text the layout derived, for items that want to keep it.
     */
    void setFieldPinyinIndexBy(String pinyin);
}
