package print;

/**
 * 打印页面的公共功能持有者，DialogDismissListener 关闭对话框时持有它
 */
final class PublicFunction {
}
