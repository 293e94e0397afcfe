#!/usr/bin/env python3
"""Writes src/main/assets/weathercity.sql, the city database that
weather.entities.CityDbInitializer loads into databases/weathercity_tmp and weather.db.CityLookup
reads: table city(id, name, province, pinyin, py). Ids of the hot-city list in
WeatherAddCity are kept; the other cities get ids from 990001 on (the weather stand-in server
answers any id). Run from the repo root: python3 src/build/gen-weathercity.py"""
import os

HOT = """1000 东莞 广东 dong guan
104 大连 辽宁 da lian
1045 南京 江苏 nan jing
1061 无锡 江苏 wu xi
1084 常州 江苏 chang zhou
1093 苏州 江苏 su zhou
1185 杭州 浙江 hang zhou
1208 宁波 浙江 ning bo
1286 南昌 江西 nan chang
1399 济南 山东 ji nan
1407 青岛 山东 qing dao
1547 合肥 安徽 he fei
1654 福州 福建 fu zhou
1665 厦门 福建 xia men
1742 石家庄 河北 shi jia zhuang
182 长春 吉林 chang chun
1909 太原 山西 tai yuan
2 北京 北京 bei jing
2182 西安 陕西 xi an
2331 兰州 甘肃 lan zhou
24 天津 天津 tian jin
2440 西宁 青海 xi ning
250 哈尔滨 黑龙江 ha er bin
2635 成都 四川 cheng du
2827 昆明 云南 kun ming
284739 银川 宁夏 yin chuan
2982 贵阳 贵州 gui yang
3084 拉萨 西藏 la sa
3173 香港 香港 xiang gang
3176 澳门 澳门 ao men
3179 台北 台湾 tai bei
379 郑州 河南 zheng zhou
39 上海 上海 shang hai
52 重庆 重庆 chong qing
537 武汉 湖北 wu han
650 长沙 湖南 chang sha
776 南宁 广西 nan ning
886 广州 广东 guang zhou
892 深圳 广东 shen zhen
900 汕头 广东 shan tou
917 佛山 广东 fo shan
94 沈阳 辽宁 shen yang"""

OTHER = """海口 海南 hai kou
三亚 海南 san ya
呼和浩特 内蒙古 hu he hao te
包头 内蒙古 bao tou
乌鲁木齐 新疆 wu lu mu qi
珠海 广东 zhu hai
惠州 广东 hui zhou
中山 广东 zhong shan
温州 浙江 wen zhou
绍兴 浙江 shao xing
嘉兴 浙江 jia xing
扬州 江苏 yang zhou
徐州 江苏 xu zhou
南通 江苏 nan tong
烟台 山东 yan tai
威海 山东 wei hai
潍坊 山东 wei fang
洛阳 河南 luo yang
开封 河南 kai feng
桂林 广西 gui lin
泉州 福建 quan zhou
宜昌 湖北 yi chang
岳阳 湖南 yue yang
九江 江西 jiu jiang
唐山 河北 tang shan
保定 河北 bao ding
秦皇岛 河北 qin huang dao
大同 山西 da tong
吉林 吉林 ji lin
齐齐哈尔 黑龙江 qi qi ha er
绵阳 四川 mian yang
遵义 贵州 zun yi
大理 云南 da li
丽江 云南 li jiang
宝鸡 陕西 bao ji
芜湖 安徽 wu hu
天水 甘肃 tian shui"""

rows = []
for line in HOT.splitlines():
    f = line.split()
    rows.append((f[0], f[1], f[2], f[3:]))
for i, line in enumerate(OTHER.splitlines()):
    f = line.split()
    rows.append((str(990001 + i), f[0], f[1], f[2:]))

out = ["CREATE TABLE city (id TEXT, name TEXT, province TEXT, pinyin TEXT, py TEXT);"]
for cid, name, prov, syl in rows:
    out.append("INSERT INTO city VALUES ('%s', '%s', '%s', '%s', '%s');"
               % (cid, name, prov, "".join(syl), "".join(s[0] for s in syl)))
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "main", "assets")
with open(os.path.join(root, "weathercity.sql"), "w", encoding="utf-8") as f:
    f.write("\n".join(out) + "\n")
