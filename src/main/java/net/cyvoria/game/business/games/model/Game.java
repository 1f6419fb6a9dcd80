package net.cyvoria.game.business.games.model;

/**
 * Filled from server JSON. GameEngine never sets apkName or apkStatus.
 */
public class Game
{
    public String id;           // 游戏id
    public String icon;         // 图标地址
    public String name;         // 游戏名称
    public String desc;         // 游戏描述
    public String count;        // 下载次数
    public String advertiseImg; // 广告图片
    public String size;         // 文件大小
    public String apkName;      // 下载APK后名称
    public int apkStatus;       // APK下载状态
    public String packageName;  // ApkPackageName
    public String apkUrl;       // 下载地址
}
