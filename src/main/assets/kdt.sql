CREATE TABLE IF NOT EXISTS province (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE IF NOT EXISTS city (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE IF NOT EXISTS area (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE IF NOT EXISTS courier_company (company_code TEXT, company_name TEXT, company_type TEXT, order_by INTEGER);
CREATE TABLE IF NOT EXISTS user_info (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE IF NOT EXISTS address (code TEXT, name TEXT, tel TEXT, address TEXT, provincecode TEXT, citycode TEXT, cityareacode TEXT, type TEXT);
CREATE TABLE IF NOT EXISTS message (id TEXT PRIMARY KEY, time TEXT, content TEXT);
CREATE TABLE IF NOT EXISTS company (code TEXT, name TEXT, img TEXT, tel TEXT, companycode TEXT, orderindex INTEGER);
CREATE TABLE IF NOT EXISTS sitecompany (code TEXT, name TEXT, img TEXT, tel TEXT, orderindex INTEGER);
CREATE TABLE IF NOT EXISTS local_history (code INTEGER, status INTEGER, cancel INTEGER, companycode TEXT, companyname TEXT, telephone TEXT, contact TEXT, city TEXT, date TEXT, address TEXT, cname TEXT, barcode TEXT, lon TEXT, lat TEXT, local TEXT);
CREATE TABLE IF NOT EXISTS t_order (order_code TEXT, order_time INTEGER);
CREATE TABLE IF NOT EXISTS query_express_history (cid TEXT, cname TEXT, kid TEXT, time INTEGER, companycode TEXT);
CREATE TABLE IF NOT EXISTS orderlist (code TEXT, time TEXT);
CREATE TABLE IF NOT EXISTS courier (companyname TEXT, distance TEXT, att TEXT, couriercode TEXT, img TEXT, couriername TEXT, telephone TEXT, sendarea TEXT, sitecode TEXT, sitename TEXT, type TEXT, orderflag TEXT);
CREATE TABLE IF NOT EXISTS fav_courier (companyname TEXT, distance TEXT, att TEXT, couriercode TEXT, img TEXT, couriername TEXT, telephone TEXT, sendarea TEXT, sitecode TEXT, sitename TEXT, type TEXT, orderflag TEXT);
CREATE TABLE IF NOT EXISTS sea_courier (companyname TEXT, distance TEXT, att TEXT, couriercode TEXT, img TEXT, couriername TEXT, telephone TEXT, sendarea TEXT, sitecode TEXT, sitename TEXT, type TEXT, orderflag TEXT);
INSERT INTO province VALUES (110000, '北京市'), (310000, '上海市'), (440000, '广东省');
INSERT INTO city VALUES (110100, '北京市'), (310100, '上海市'), (440100, '广州市'), (440300, '深圳市');
INSERT INTO area VALUES (110101, '东城区'), (110102, '西城区'), (110105, '朝阳区'), (110106, '丰台区'), (110108, '海淀区'),
 (310101, '黄浦区'), (310104, '徐汇区'), (310115, '浦东新区'), (440103, '荔湾区'), (440106, '天河区'), (440303, '罗湖区'), (440304, '福田区'), (440305, '南山区');
INSERT INTO courier_company VALUES ('SF', '顺丰', '常用快递', 1), ('EMS', 'EMS', '常用快递', 2), ('YT', '圆通', '常用快递', 3), ('ST', '申通', '常用快递', 4),
 ('ZT', '中通', '常用快递', 5), ('YD', '韵达', '常用快递', 6), ('HT', '汇通', '其他快递', 7), ('QF', '全峰', '其他快递', 8), ('KJ', '快捷', '其他快递', 9), ('LB', '龙邦', '其他快递', 10);
PRAGMA user_version = 1;
